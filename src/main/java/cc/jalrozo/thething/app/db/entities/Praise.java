/*
 * Stores one Long id, left null by the empty constructor, and read or replaced through the getter
 * and setter.
 */
package cc.jalrozo.thething.app.db.entities;

/**
 * Entity mapped to table "PRAISE".
 */
public class Praise {

    private Long id;

    public Praise() {
    }

    public Praise(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
