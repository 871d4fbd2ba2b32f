/*
 * Holds a single nullable Long id, set through the id constructor or the setter; the no-argument
 * constructor leaves it null.
 */
package cc.jalrozo.thething.app.db.entities;

/**
 * Entity mapped to table "GROUP".
 */
public class Group {

    private Long id;

    public Group() {
    }

    public Group(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
