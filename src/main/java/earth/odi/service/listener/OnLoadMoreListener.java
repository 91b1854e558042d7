/*
 * Single-method callback with no arguments or result; callers decide when onLoadMore fires.
 */
package earth.odi.service.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
