/*
 * Holds an id and a status string; only the status can be read back.
 */
package com.garvalia.telecaller.Classes;

public class Followupcontact {
    String id, status;

    public Followupcontact(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
