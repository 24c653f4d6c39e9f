/*
 * Loyalty screen callbacks for an AttendeeLoyalty, a string-to-Boolean map of QR code additions,
 * and a colour.
 */
package com.selnovo.views;

import com.selnovo.models.db.AttendeeLoyalty;

import java.util.HashMap;

public interface IEventLoyaltyView {
    void setData(AttendeeLoyalty data);
    void setQrCodeData(HashMap<String, Boolean> additions);
    void applyColorScheme(String colour);
}
