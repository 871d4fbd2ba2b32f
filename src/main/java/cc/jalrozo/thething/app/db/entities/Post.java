/*
 * Carries only a Long id, which stays null after the no-argument constructor until the setter or
 * the id constructor supplies one.
 */
package cc.jalrozo.thething.app.db.entities;

/**
 * Entity mapped to table "POST".
 */
public class Post {

    private Long id;

    public Post() {
    }

    public Post(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
