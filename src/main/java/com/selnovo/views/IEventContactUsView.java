/*
 * Contact screen callbacks: a colour string, one ContactDetails object, and a list of
 * CompanyContact entries.
 */
package com.selnovo.views;

import com.selnovo.models.db.CompanyContact;
import com.selnovo.models.db.ContactDetails;

import java.util.List;

public interface IEventContactUsView {
    void applyColorScheme(String color);

    void updateContactInfo(ContactDetails contactDetails);

    void updateContactUsers(List<CompanyContact> contacts);
}
