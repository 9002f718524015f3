package com.meltavex.meltavex2.model;

/**
 * A category, the top level of the catalog; it holds lessons.
 */
public class BYCategory extends BYContentObject {

    private long categoryId;
    private Long cloudId;
    private String name;
    private boolean commercialCategory;
    private boolean examCategory;
    // Filled only by the catalog queries.
    private int numberOfLessons;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCommercialCategory() {
        return commercialCategory;
    }

    public void setCommercialCategory(boolean commercialCategory) {
        this.commercialCategory = commercialCategory;
    }

    public boolean isExamCategory() {
        return examCategory;
    }

    public void setExamCategory(boolean examCategory) {
        this.examCategory = examCategory;
    }

    public int getNumberOfLessons() {
        return numberOfLessons;
    }

    public void setNumberOfLessons(int numberOfLessons) {
        this.numberOfLessons = numberOfLessons;
    }

    // Separately loaded copies of the same row are equal.
    @Override
    public boolean equals(Object o) {
        return o instanceof BYCategory && ((BYCategory) o).categoryId == categoryId;
    }

    @Override
    public int hashCode() {
        return (int) (categoryId ^ (categoryId >>> 32));
    }
}
