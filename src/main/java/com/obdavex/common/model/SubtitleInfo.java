/*
 * Extends VideoBaseInfo with a language and a lazily created list of subtitle items, filled
 * through add helpers that skip nulls.
 */
package com.obdavex.common.model;

import cn.hutool.core.collection.CollUtil;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hashing also cover the fields inherited from VideoBaseInfo.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Accessors(chain = true)
public class SubtitleInfo extends VideoBaseInfo {

    private static final long serialVersionUID = -3465655466631786127L;
    private List<SubtitleInfoItem> subtitleInfoItemList;
    private String language;

    /**
     * Drops null items and creates the list on the first add, so the list stays null until an item
     * arrives.
     */
    public void addItem(SubtitleInfoItem subtitleInfoItem){
        if(subtitleInfoItem == null) return;

        if(subtitleInfoItemList == null) subtitleInfoItemList = new ArrayList<>();

        subtitleInfoItemList.add(subtitleInfoItem);
    }

    /**
     * The parameter shadows the field, so forEach walks the argument; a null or empty argument is
     * skipped, and null entries are dropped by addItem.
     */
    public void addAllItem(List<SubtitleInfoItem> subtitleInfoItemList){
        if(CollUtil.isEmpty(subtitleInfoItemList)){
            return;
        }
        subtitleInfoItemList.forEach(this::addItem);
    }
}
