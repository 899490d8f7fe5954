package wang.buxiang.process.view;

/**
 * The processes stored on the device; LocalPresenter fills it.
 */
public class LocalFragment extends ProcessListFragment {
}
