/*
 * Holds only the nullable Long key of a COMMENT row; no other column is mapped.
 */
package cc.jalrozo.thething.app.db.entities;

/**
 * Entity mapped to table "COMMENT".
 */
public class Comment {

    private Long id;

    public Comment() {
    }

    public Comment(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
