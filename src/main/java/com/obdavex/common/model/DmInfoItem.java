/*
 * Holds one text item with its timing, style and sender fields, and renders it as one XML d
 * element. Its p attribute packs those fields into a single string, with "," passed to KeyUtil as
 * the separator.
 */
package com.obdavex.common.model;

import cn.hutool.core.util.XmlUtil;
import com.obdavex.common.utils.DurationUtil;
import com.obdavex.common.utils.KeyUtil;
import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

import java.io.Serializable;
import java.time.Duration;

@Data
@Accessors(chain = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class DmInfoItem implements Serializable {

    String text;
    String userId = "1";
    String userName;
    Integer offsetTime = 1;
    Duration duration;
    Integer textColor = 0xFFFFFF;
    Integer textScale = 25;
    Integer ct = 1;
    /**
     * Set once when the item is created, in whole seconds since the epoch, so rendering later does
     * not change it.
     */
    Long unixtime = System.currentTimeMillis() / 1000;

    public String toXmlItem() {
        String p;
        // A set duration takes precedence over offsetTime, and this branch passes eight values
        // where the other passes nine.
        if (duration != null) {
            p = KeyUtil.constructKey(",", DurationUtil.getSecondDuration(duration),
                    ct, textScale, textColor, unixtime, 0, userId, 1);
        }
        else {
            p = KeyUtil.constructKey(",", offsetTime, ct, textScale, textColor, unixtime, 0, userId, 1, 1);
        }
        // XmlUtil.escape keeps characters such as < or & in the text from breaking the element.
        return """
                <d p="%s">%s</d>""".formatted(p, XmlUtil.escape(this.text));
    }

}
