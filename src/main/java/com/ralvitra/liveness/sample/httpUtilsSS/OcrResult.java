package com.ralvitra.liveness.sample.httpUtilsSS;

/**
 * The fields that OCR read from an ID card's front (name, gender, nation, birthday, address,
 * number) or back (agency, validity dates).
 */
public class OcrResult {
    /**
     * Every field starts as an empty string, never null. A front result therefore has empty back
     * fields, and a back result has empty front fields.
     */
    String name = "";
    String gender = "";
    String nation = "";
    String birthday = "";
    String address = "";
    String id2Num = "";
    String agency = "";
    String validDateBegin = "";
    String validDateEnd = "";

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getId2Num() {
        return id2Num;
    }

    public String getAgency() {
        return agency;
    }

    public String getValidDateBegin() {
        return validDateBegin;
    }

    public String getValidDateEnd() {
        return validDateEnd;
    }
}
