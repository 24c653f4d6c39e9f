package com.selnovo.views;

import com.selnovo.models.db.Page;

/**
 * View Interface for the post filter
 */
public interface IPostFilterView {
    public Page getPage();
    /**
     * The color scheme arrives as a String for the view to apply.
     */
    public void applyColorScheme(String colorScheme);
}
