// Stand-in for RushORM (an Android ORM that can't be had here): the base of a stored entity.
// save() writes the object's fields to its class's table (see RushCore), delete() removes its row.
package co.uk.rushorm.core;

public abstract class RushObject {

    /** The object's row, 0 while unsaved. Transient, so it is not part of the stored fields. */
    private transient long rushId;

    public void save() {
        rushId = RushCore.getInstance().save(this, rushId);
    }

    public void delete() {
        if (rushId > 0) {
            RushCore.getInstance().delete(getClass(), rushId);
            rushId = 0;
        }
    }

    void setRushId(long rushId) {
        this.rushId = rushId;
    }
}
