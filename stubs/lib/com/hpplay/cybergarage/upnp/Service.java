/*
 * Stand-in for the UPnP control-point library's Service: its type and control URL, and the actions
 * its SCPD (service description, read over HTTP on first use) lists.
 */
package com.hpplay.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class Service {
    private final String serviceType;
    private final String controlURL;
    private final String scpdURL;
    private List<Action> actions;

    Service(String serviceType, String controlURL, String scpdURL) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
        this.scpdURL = scpdURL;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getControlURL() {
        return controlURL;
    }

    /** A new action with no arguments set, or null when the SCPD does not list it. */
    public Action getAction(String name) {
        for (Action action : getActionList()) {
            if (action.getName().equals(name)) {
                // Unlike the library, this gives a new Action on each call, so argument values set
                // before are not kept.
                return new Action(this, name);
            }
        }
        return null;
    }

    public synchronized List<Action> getActionList() {
        if (actions == null) {
            List<Action> list = new ArrayList<>();
            try {
                NodeList nodes = Device.parse(Device.get(scpdURL)).getElementsByTagNameNS("*", "action");
                for (int i = 0; i < nodes.getLength(); i++) {
                    list.add(new Action(this, Device.text((Element) nodes.item(i), "name")));
                }
                actions = list;
            } catch (Exception e) {
                return list;
            }
        }
        return actions;
    }
}
