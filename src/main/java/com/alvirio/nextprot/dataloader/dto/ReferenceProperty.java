package com.alvirio.nextprot.dataloader.dto;

import java.io.Serializable;

/**
 * A (type, value) property of a DbReference, e.g. ("protein sequence ID", "AAA12345.1").
 */
public class ReferenceProperty implements Serializable {

    private static final long serialVersionUID = -1782904511839064762L;

    String type;
    String value;

    public ReferenceProperty(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
