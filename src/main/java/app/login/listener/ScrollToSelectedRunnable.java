/*
 * Scrolls the country picker's list toward the first entry flagged isSelected, or toward the top
 * when none is flagged. It reads the activity's adapter when it runs, so adapter.countries must be
 * set by then.
 */
package app.login.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class ScrollToSelectedRunnable implements Runnable {
    public final RecyclerView recyclerView;
    public final CountrySelectActivity activity;

    public ScrollToSelectedRunnable(CountrySelectActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        CountryAdapter adapter = activity.adapter;
        int selectedIndex = 0;
        for (int i = 0; i < adapter.countries.size(); i++) {
            if (adapter.countries.get(i).isSelected) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex >= 0) {
            // Targets eight rows past the selection, clamped to the last row. With 200 rows, a
            // selection at 10 scrolls to 18, and a selection at 195 scrolls to 199.
            recyclerView.scrollToPosition(Math.min(selectedIndex + 8, activity.adapter.getItemCount() - 1));
        }
    }
}
