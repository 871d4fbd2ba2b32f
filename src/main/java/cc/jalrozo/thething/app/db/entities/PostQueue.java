/*
 * Wraps a single Long id with no other state; either constructor builds it, and the setter may
 * later replace the id, including with null.
 */
package cc.jalrozo.thething.app.db.entities;

/**
 * Entity mapped to table "POST_QUEUE".
 */
public class PostQueue {

    private Long id;

    public PostQueue() {
    }

    public PostQueue(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
