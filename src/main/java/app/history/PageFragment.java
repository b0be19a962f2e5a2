package app.history;

import androidx.fragment.app.Fragment;

/**
 * Page screen slot. MainFragmentActivity's Back rules test for it; no screen creates one.
 */
public class PageFragment extends Fragment {
}
