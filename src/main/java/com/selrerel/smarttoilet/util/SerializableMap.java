package com.selrerel.smarttoilet.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a toilet record (a Map) in an Intent extra.
 */
public class SerializableMap implements Serializable {

    /**
     * Every value must itself be serializable, or writing the extra fails.
     */
    private Map map;

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }
}
