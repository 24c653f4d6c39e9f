/*
 * Stores one scavenger hunt record: instructional text, a phrase, a page id, a unique id, a zip
 * URL, three QR code strings, a code count and a two-level letters map, each given its stored
 * field name through SerializedName. The class only stores and returns these values and runs no
 * logic of its own. scavengerId carries no annotation and sits beside the stored fields.
 */
package com.selnovo.models.db;

import java.util.HashMap;

public class ScavengerHunt implements IModel {

    /**
     * Has no annotation, unlike every other field here.
     */
    private String scavengerId;

    @SerializedName(fieldName ="instructional_text")
    private String instructional_text;

    /**
     * A boxed Boolean, so it is null until set; a caller that unboxes it, as in if
     * (getIs_generated()), throws NullPointerException on null.
     */
    @SerializedName(fieldName ="is_generated")
    private Boolean is_generated;

    /**
     * Nothing here ties this count to how many of the three QR code fields are non-null.
     */
    @SerializedName(fieldName ="number_of_codes")
    private long number_of_codes;

    @SerializedName(fieldName ="page_id")
    private String page_id;

    @SerializedName(fieldName ="phrase")
    private String phrase;

    @SerializedName(fieldName ="scavenger_qr_code_0")
    private String scavenger_qr_code_0;

    @SerializedName(fieldName ="scavenger_qr_code_1")
    private String scavenger_qr_code_1;

    @SerializedName(fieldName ="scavenger_qr_code_2")
    private String scavenger_qr_code_2;

    /**
     * A map whose values are themselves maps of strings to strings; it stays null until set.
     */
    @SerializedName(fieldName ="letters")
    private HashMap<String,HashMap<String,String >> letters;

    @SerializedName(fieldName ="unique_id")
    private String unique_id;

    @SerializedName(fieldName ="zip_url")
    private String zip_url;


    public String getScavengerId() {
        return scavengerId;
    }

    public void setScavengerId(String scavengerId) {
        this.scavengerId = scavengerId;
    }

    public String getInstructional_text() {
        return instructional_text;
    }

    public void setInstructional_text(String instructional_text) {
        this.instructional_text = instructional_text;
    }

    public Boolean getIs_generated() {
        return is_generated;
    }

    public void setIs_generated(Boolean is_generated) {
        this.is_generated = is_generated;
    }

    public long getNumber_of_codes() {
        return number_of_codes;
    }

    public void setNumber_of_codes(long number_of_codes) {
        this.number_of_codes = number_of_codes;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getScavenger_qr_code_0() {
        return scavenger_qr_code_0;
    }

    public void setScavenger_qr_code_0(String scavenger_qr_code_0) {
        this.scavenger_qr_code_0 = scavenger_qr_code_0;
    }

    public String getScavenger_qr_code_1() {
        return scavenger_qr_code_1;
    }

    public void setScavenger_qr_code_1(String scavenger_qr_code_1) {
        this.scavenger_qr_code_1 = scavenger_qr_code_1;
    }

    public String getScavenger_qr_code_2() {
        return scavenger_qr_code_2;
    }

    public void setScavenger_qr_code_2(String scavenger_qr_code_2) {
        this.scavenger_qr_code_2 = scavenger_qr_code_2;
    }

    /**
     * Returns the stored map itself, so changes made through the result change this object.
     */
    public HashMap<String, HashMap<String, String>> getLetters() {
        return letters;
    }

    public void setLetters(HashMap<String, HashMap<String, String>> letters) {
        this.letters = letters;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getZip_url() {
        return zip_url;
    }

    public void setZip_url(String zip_url) {
        this.zip_url = zip_url;
    }
}
