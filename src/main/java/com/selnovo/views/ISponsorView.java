package com.selnovo.views;

import com.selnovo.models.db.Page;

/**
 * View Interface for sponsors
 */
public interface ISponsorView {
   public Page getPage();

   /**
    * The color scheme arrives as a String, as in IPostFilterView.
    */
   public void applyColorScheme(String colorScheme);
}
