/*
 * Holds four strings (code, info, ticket and url) with plain getters and setters whose names drop
 * the u_ prefix of the fields they read and write.
 */
package com.example.xcxyewu;

public class gson {

    private String u_code;
    private String u_info;
    private String u_ticket;
    private String u_url;

    public String getcode() {
        return u_code;
    }

    public void setcode(String u_code) {
        this.u_code = u_code;
    }

    public String getinfo() {
        return u_info;
    }

    public void setinfo(String u_info) {
        this.u_info = u_info;
    }
    public String getticket() {
        return u_ticket;
    }

    public void setticket(String u_ticket) {
        this.u_ticket = u_ticket;
    }
    public String geturl() {
        return u_url;
    }

    public void seturl(String u_url) {
        this.u_url = u_url;
    }




}
