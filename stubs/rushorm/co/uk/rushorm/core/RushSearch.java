// Stand-in for RushORM (an Android ORM that can't be had here): a query over stored entities.
package co.uk.rushorm.core;

import java.util.List;

public class RushSearch {

    public RushSearch() {
    }

    /** Every saved object of the class (an empty list when there is none). */
    public <T extends RushObject> List<T> find(Class<T> type) {
        return RushCore.getInstance().find(type);
    }
}
