/*
 * Builds object pools from an androidx SynchronizedPool wrapped in a TrackingPool. acquire takes
 * an idle object, or creates one from the Factory when the pool is empty, and marks Poolable
 * objects as not released. release marks them released, runs the Resetter, then hands the object
 * to the inner pool, which returns false and keeps nothing when full. createPool resets nothing,
 * and createListPool clears lists on release.
 */
package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.List;

/**
 * 创建池的工厂
 */
public final class PoolFactory {
    /**
     * Holds no state, so the one instance is cast to every element type in createPool.
     */
    public static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // Do nothing.
        }
    };

    /**
     * 创建一个对象池
     *
     * @param size 池的容量
     * @param factory 创建池内对象的工厂
     * @param <T> 池内对象的类型
     * @return pool
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends Poolable> Pools.Pool<T> createPool(int size, @NonNull Factory<T> factory) {
        // size must be greater than 0, or the androidx pool constructor throws
        // IllegalArgumentException.
        Pools.Pool<T> pool = new Pools.SynchronizedPool<>(size);
        // The cast goes through a wildcard because Resetter<Object> cannot be cast straight to
        // Resetter<T>.
        Resetter<T> resetter = (Resetter<T>) (Resetter<?>) EMPTY_RESETTER;
        return wrapPool(pool, factory, resetter);
    }

    /**
     * 创建一个容量为20的列表池，放回时清空列表
     *
     * @param <T> 列表元素的类型
     * @return pool
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        // Keeps at most 20 idle lists; lists released beyond that are dropped.
        Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<>(20);
        ListFactory listFactory = new ListFactory();
        ListResetter listResetter = new ListResetter();
        return wrapPool(pool, listFactory, listResetter);
    }

    /**
     * 使用重置和跟踪包装池。
     */
    @NonNull
    public static <T> Pools.Pool<T> wrapPool(
            @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new TrackingPool<>(pool, factory, resetter);
    }


    /**
     * Called inside release before the object reaches the inner pool.
     */
    public interface Resetter<T> {
        /**
         * 对象放回池时重置对象
         *
         * @param object 要重置的对象
         */
        public void reset(@NonNull T object);
    }

    /**
     * 创建对象池的对象
     *
     * @param <T> 复用对象的类型
     */
    public interface Factory<T> {
        /**
         *
         * @return new object
         */
        T create();
    }

    /**
     * 池内对象要实现状态接口来标记自己
     */
    public interface Poolable {

        /**
         * TrackingPool casts this to StateHolder.DefaultStateHolder, so any other StateHolder type
         * throws ClassCastException there.
         */
        @NonNull
        StateHolder getStateHolder();
    }


    public static final class TrackingPool<T> implements Pools.Pool<T> {

        public final Pools.Pool<T> pool;

        public final Factory<T> factory;

        public final Resetter<T> resetter;
        public TrackingPool(
                @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty pool returns null, which triggers creation of a new object.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // Logs only when VERBOSE is enabled for the tag "FactoryPools".
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((StateHolder.DefaultStateHolder) ((Poolable) result).getStateHolder()).released = false;
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T resource) {
            // The flag is set before reset and the pool call, so an object dropped by a full pool
            // is still marked released.
            if (resource instanceof Poolable) {
                ((StateHolder.DefaultStateHolder) ((Poolable) resource).getStateHolder()).released = true;
            }
            resetter.reset(resource);
            return pool.release(resource);
        }
    }
}
