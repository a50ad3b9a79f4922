package com.garmetec.smarthome;

// One user that an admin manages, as admin_users.php lists it.
public class UsersItem {

    private String name, id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setID(String id) {
        this.id = id;
    }
}
