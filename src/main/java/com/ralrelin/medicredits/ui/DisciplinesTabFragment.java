/*
 * Lets the user move through disciplines, topics, courses and search inside one tab by switching
 * the pager page instead of adding fragments. showDiscipline and showTopic push a page and an id
 * onto the stacks and call goToPage, which hands the top id to that page, selects it and updates
 * the toolbar. The home button pops one level and the search action jumps straight to the search
 * page, both working on the same stacks. The menu saved in onCreateOptionsMenu and the activity
 * toolbar are shared with goToPage, so goToPage must only run after the menu exists. The stacks
 * survive recreation through the saved state bundle.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.ui.widget.FragmentPageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * Shows the discipline list, the topics, the courses and the global search as pages of a
 * {@link ViewPager} and keeps its own back stack of pages and selected ids.
 */
public class DisciplinesTabFragment extends BaseFragment implements Refreshable {
    /**
     * Belongs to the host activity's layout, not this fragment's. This fragment only sets its
     * title and navigation icon.
     */
    private Toolbar toolbar;
    private ViewPager pager;
    /**
     * Kept from onCreateOptionsMenu because goToPage looks up the search item in it. It is null
     * until the menu has been created.
     */
    private Menu menu;
    /**
     * pageStack and idStack are always pushed and popped together, so each id belongs to the page
     * at the same depth. The bottom entry is page 0 with id 0.
     */
    private Stack<Integer> pageStack;
    private Stack<Integer> idStack;

    public static DisciplinesTabFragment newInstance() {
        return new DisciplinesTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment gets neither onCreateOptionsMenu nor
        // onOptionsItemSelected, so neither the search item nor the home handling would work.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_disciplines_courses, container, false);

        pageStack = new Stack<>();
        idStack = new Stack<>();
        pager = (ViewPager) rootView.findViewById(R.id.pagerDiscipline);
        // The order here fixes the page numbers used throughout: 0 discipline list, 1 topics, 2
        // topic courses, 3 search.
        pager.setAdapter(new FragmentPageAdapter(getChildFragmentManager(), Arrays.asList(
                new BaseFragment[]{DisciplineListFragment.newInstance(),
                TopicListFragment.newInstance(), TopicCoursesFragment.newInstance(),
                GlobalSearchFragment.newInstance()})));

        // On first creation both stacks start at the discipline list. After recreation they are
        // refilled from the lists written in onSaveInstanceState.
        if (savedInstanceState == null) {
            pageStack.push(0);
            idStack.push(0);
        } else {
            // The fresh, empty stacks are filled from the saved lists with the bottom entry first,
            // so peek returns the entry that was on top before.
            pageStack.addAll(savedInstanceState.getIntegerArrayList("PAGE_STACK"));
            idStack.addAll(savedInstanceState.getIntegerArrayList("ID_STACK"));
        }

        // The adapter holds four pages, so a limit of 4 keeps every page's fragment around while
        // another page is shown.
        pager.setOffscreenPageLimit(4);

        // Found on the activity because the toolbar is not part of this fragment's layout. The
        // activity's view must already exist here.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The stacks are copied bottom to top, so addAll in onCreateView rebuilds them in the same
        // order.
        outState.putIntegerArrayList("PAGE_STACK", new ArrayList<>(Arrays.asList(pageStack.toArray(new Integer[pageStack.size()]))));
        outState.putIntegerArrayList("ID_STACK", new ArrayList<>(Arrays.asList(idStack.toArray(new Integer[idStack.size()]))));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        // Inflated with the activity's MenuInflater rather than the inflater passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        // The menu can be created while a later page is showing, so the back icon is set here as
        // well as in goToPage.
        if (pager.getCurrentItem() > 0) {
            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.back_button_white, getActivity().getTheme()));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Example: with pages [0, 1, 2] the top pair is popped, leaving [0, 1], and
            // goToPage(1) reloads the topics page with the discipline id now on top of idStack.
            // With only [0] nothing is popped and the list is shown again.
            case android.R.id.home:
                // Page 0 is never popped. The stack therefore keeps at least one entry, and the
                // peek below always has something to read.
                if (pageStack.peek() != 0) {
                    pageStack.pop();
                    idStack.pop();
                }
                goToPage(pageStack.peek());
                result = true;
                break;

            case R.id.action_search:
                // The search page is the last adapter page, index 3 with the four pages built
                // above. If it is already on the stack, everything down to and including it is
                // popped, so it appears on the stack only once.
                int pageToUse = pager.getAdapter().getCount() - 1;
                // Example: with pages [0, 3, 1] the loop pops 1 and then 3, leaving [0], and 3 is
                // pushed again below, giving [0, 3].
                if (pageStack.contains(pageToUse)) {
                    int lastPage;
                    do {
                        idStack.pop();
                        lastPage = pageStack.pop();
                    } while (lastPage != pageToUse);
                }
                // The search page is selected directly rather than through goToPage, so it gets no
                // reload call and the pager jumps without scrolling.
                pager.setCurrentItem(pageToUse, false);
                toolbar.setTitle(((FragmentPageAdapter) pager.getAdapter()).getPageTitle(pager.getCurrentItem()));
                toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.back_button_white, getActivity().getTheme()));
                // The search item stays hidden until goToPage shows any page other than 3.
                item.setVisible(false);
                // This pushes the literal 3, which equals pageToUse only while the adapter holds
                // four pages.
                pageStack.push(3);
                idStack.push(0);
                result = true;
                break;

            default:
                // Items this fragment does not handle are passed to BaseFragment.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public int getTabIconResId() {
        return R.drawable.ic_disciplines;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_disciplines;
    }

    /**
     * The id is pushed before goToPage because goToPage reads idStack.peek() as the id it hands to
     * the shown page.
     */
    public void showDiscipline(int id) {
        // Page 1 is the topics page. The id pushed with it is the discipline's.
        pageStack.push(1);
        idStack.push(id);
        goToPage(1);
    }

    /**
     * Same pattern as showDiscipline for page 2, the topic courses page, with the topic's id.
     */
    public void showTopic(int id) {
        pageStack.push(2);
        idStack.push(id);
        goToPage(2);
    }

    /**
     * Positions outside the adapter range are ignored, and the stacks are left as they are.
     */
    private void goToPage(int position) {
        // Page 0 skips the reload below, since its id is always 0.
        if (position < pager.getAdapter().getCount() && position >= 0) {
            if (position != 3) {
                // Not looking at the global search page, show the search icon on the actionbar.
                menu.findItem(R.id.action_search).setVisible(true);


                if (position != 0) {
                    // Update [selectedId]
                    Bundle b = new Bundle();
                    // The page reads the id under "ID_TO_UPDATE". Pages 1 and 2 must implement
                    // Refreshable, or this cast throws.
                    b.putInt("ID_TO_UPDATE", idStack.peek());
                    ((Refreshable) ((FragmentPageAdapter) pager.getAdapter()).getItem(position)).reloadFromArguments(b);
                }
            }
            // The pager scrolls smoothly only when neither the target nor the current page is the
            // search page. Switching to or from search jumps instead.
            pager.setCurrentItem(position, position != 3 && pager.getCurrentItem() != 3);
            // The topics page's title is read from the page itself, the others' through the adapter.
            toolbar.setTitle(position == 1 ? getText(((FragmentPageAdapter) pager.getAdapter()).getItem(1).getTitleResId())
                    : ((FragmentPageAdapter) pager.getAdapter()).getPageTitle(position));
            if (position >= 1) {
                // Not looking at the discipline list. The home button should be used as
                // "up" button.
                toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.back_button_white, getActivity().getTheme()));
            } else {
                // Looking at the discipline list, no action required on the home button.
                toolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * Reads the pager itself rather than pageStack.
     */
    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    @Override
    public void reloadFromArguments(Bundle arguments) {
        // Only the visible page is reloaded, and only if it implements Refreshable. It always gets
        // a null bundle, whatever arguments were passed in.
        BaseFragment current = ((FragmentPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Pages that are not Refreshable are left alone.
        if (current instanceof Refreshable) {
            ((Refreshable) current).reloadFromArguments(null);
        }
    }

}
