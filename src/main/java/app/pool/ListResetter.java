/*
 * Clears each list as it returns to a pool, so later acquires get empty lists.
 */
package app.pool;

import androidx.annotation.NonNull;

import java.util.List;

public class ListResetter implements PoolFactory.Resetter {
    @Override
    public void reset(@NonNull Object object) {
        ((List)object).clear();
    }
}
