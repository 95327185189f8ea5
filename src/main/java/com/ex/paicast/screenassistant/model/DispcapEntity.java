package com.ex.paicast.screenassistant.model;

/**
 * One display mode of the box; select marks the mode in use.
 */
public class DispcapEntity {
    private String name;
    private int mode;
    /**
     * Defaults to false. In a list of modes, the mode in use has this flag set.
     */
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
