/*
 * Holds a sponsor category: a name and a numeric categoryOrder read from their source keys, plus a
 * categoryId that has no key and is set only through setCategoryId.
 */
package com.selnovo.models.db;

public class SponsorCategory implements IModel {

    private String categoryId;
    @SerializedName(fieldName = "category_order")
    private long   categoryOrder;
    @SerializedName(fieldName = "name")
    private String name;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public long getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(long categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
