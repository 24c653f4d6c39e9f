/*
 * Sorts company contacts by title, ascending and ignoring case; both titles must be non-null.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.CompanyContact;

import java.util.Comparator;

public class ContactComparator implements Comparator<CompanyContact> {

    @Override
    public int compare(CompanyContact o1, CompanyContact o2) {

        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
    }
}
