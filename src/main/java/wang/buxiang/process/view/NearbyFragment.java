package wang.buxiang.process.view;

/**
 * The server's processes near the device; NearbyPresenter fills it.
 */
public class NearbyFragment extends ProcessListFragment {
}
