/*
 * Holds one course's metadata and its ordered list of units, with a map from unit id to unit kept
 * beside the list so getUnit(String) avoids a linear scan. setUnits rebuilds the map whenever the
 * list is replaced. getUnits returns the list itself, so callers who add to it change the course
 * directly, and getUnit(String) resyncs the map when the sizes disagree. needUpdate is only read
 * and written through its accessors here.
 */
package com.liulishuo.block.cms.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Course extends ETag {

    private String id = "";

    private String title = "";

    private String description = "";

    /**
     * Null until set, unlike the string fields, which start empty.
     */
    private List<String> categories = null;

    private String copyrightInfo = "";

    private long publishedAt = 0;

    private String translatedTitle = "";

    private String coverUrl = "";

    private int levelOfDifficulty = 0;

    private int diamondPrice = 0;

    private int coinPrice = 0;

    private int unitsLimit = 0;

    private int unitsCount = 0;

    private int lessonsCount = 0;

    /**
     * Defaults to true, so a newly constructed Course reports that it needs updating until set
     * otherwise.
     */
    private boolean needUpdate = true;

    /**
     * Package-private and shared by reference with getUnits callers. unitMap mirrors it only after
     * setUnits or a resync.
     */
    List<Unit> units = null;

    private Map<String, Unit> unitMap = new HashMap<String, Unit>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getCopyrightInfo() {
        return copyrightInfo;
    }

    public void setCopyrightInfo(String copyrightInfo) {
        this.copyrightInfo = copyrightInfo;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDiamondPrice() {
        return diamondPrice;
    }

    public void setDiamondPrice(int diamondPrice) {
        this.diamondPrice = diamondPrice;
    }

    public int getCoinPrice() {
        return coinPrice;
    }

    public void setCoinPrice(int coinPrice) {
        this.coinPrice = coinPrice;
    }

    public String getTranslatedTitle() {
        return translatedTitle;
    }

    public void setTranslatedTitle(String translatedTitle) {
        this.translatedTitle = translatedTitle;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(long publishedAt) {
        this.publishedAt = publishedAt;
    }

    public int getLevelOfDifficulty() {
        return levelOfDifficulty;
    }

    public void setLevelOfDifficulty(int levelOfDifficulty) {
        this.levelOfDifficulty = levelOfDifficulty;
    }

    public int getUnitsLimit() {
        return unitsLimit;
    }

    public void setUnitsLimit(int unitsLimit) {
        this.unitsLimit = unitsLimit;
    }

    public int getUnitsCount() {
        return unitsCount;
    }

    public void setUnitsCount(int unitsCount) {
        this.unitsCount = unitsCount;
    }

    public int getLessonsCount() {
        return lessonsCount;
    }

    public void setLessonsCount(int lessonsCount) {
        this.lessonsCount = lessonsCount;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public List<Unit> getUnits() {
        return units;
    }

    /**
     * Clears the map first, so passing null or an empty list leaves no stale entries. When ids
     * repeat, only the last unit with that id is kept, which leaves the map smaller than the list.
     */
    public void setUnits(List<Unit> units) {
        this.units = units;
        unitMap.clear();
        if (units == null || units.size() <= 0) return;
        for (Unit unit : units) {
            unitMap.put(unit.getId(), unit);
        }
    }

    public Unit getUnit(String unitId) {
        if (units == null) {
            return null;
        }
        // rebuild the lookup map when the list no longer matches it
        if (unitMap.size() != units.size()) {
            setUnits(units);
        }
        return unitMap.get(unitId);
    }

    /**
     * Positional lookup on the list. An index at or past the end, such as 3 on three units, gives
     * null, and so does a null list.
     */
    public Unit getUnit(int index) {
        if (units != null && index < units.size()) {
            return units.get(index);
        }
        return null;
    }

}
