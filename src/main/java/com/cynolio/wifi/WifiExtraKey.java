package com.cynolio.wifi;

/**
 * A key beyond WifiFeature's buttons (digits, colours, apps, mute), known by its name and label,
 * with an optional value (a digit, a volume level).
 */
public class WifiExtraKey {

    private final int id;
    private final String label;
    private final String name;
    private int value;

    public WifiExtraKey(int id, String label, String name) {
        this.id = id;
        this.label = label;
        this.name = name;
    }

    public WifiExtraKey(int id, String name) {
        this(id, name, name);
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
