// Stand-in for the home entity of the smart-home SDK (com.xiaomi.smarthome.homeroom.model, outside
// code): a home's id and name.
package com.xiaomi.smarthome.homeroom.model;

public class Home {
    public String id;
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
