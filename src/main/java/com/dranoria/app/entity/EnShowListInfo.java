/*
 * Wraps the company list reply. The outer class has no fields of its own; each company is the
 * nested Data bean, whose fields are all strings, including the coordinates and the distance.
 */
package com.dranoria.app.entity;

/**
 * Company list reply; each company of the list is a Data.
 */
public class EnShowListInfo {

    /**
     * Static, so a Data is created on its own, with no enclosing EnShowListInfo instance.
     */
    public static class Data {
        private String userid;
        private String company;
        private String address;
        private String mobile;
        /**
         * Written through setTelephone only. Data has no getter for it, and none for groupid
         * either.
         */
        private String telephone;
        private String logo;
        private String groupid;
        private String groupname;
        /**
         * A string, so the verified state is kept as whatever text was set.
         */
        private String validated;
        /**
         * The distance is kept as text, so parse it before sorting or comparing. As strings, "10"
         * sorts before "9".
         */
        private String far_from_km;
        private String catidName;
        /**
         * Latitude and longitude are strings too. Double.parseDouble throws NumberFormatException
         * on empty or malformed text and NullPointerException on null.
         */
        private String latitude;
        private String longitude;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getValidated() {
            return validated;
        }

        public void setValidated(String validated) {
            this.validated = validated;
        }

        public String getFar_from_km() {
            return far_from_km;
        }

        public void setFar_from_km(String far_from_km) {
            this.far_from_km = far_from_km;
        }

        public String getCatidName() {
            return catidName;
        }

        public void setCatidName(String catidName) {
            this.catidName = catidName;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
