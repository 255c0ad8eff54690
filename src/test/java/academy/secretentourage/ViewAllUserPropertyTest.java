package academy.secretentourage;

import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;

import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.activities.ViewAllUserProperty;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ViewAllUserPropertyTest extends AppTest {

    /** The list as the search tab's view-all rows open it. */
    private static ViewAllUserProperty open(int type) throws Exception {
        signIn("ava", "ava-pass-1");
        return Screens.open(ViewAllUserProperty.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewAllUserProperty.class).putExtra(ViewAllUserProperty.EXTRA_TYPE, type));
    }

    @Test
    public void allSkillsListsEverySkillAndATapOpensItsResults() throws Exception {
        ViewAllUserProperty activity = open(1);
        assertEquals("All Skills", text(activity, R.id.userproperty_tb_text));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_done).getVisibility());
        RecyclerView list = activity.findViewById(R.id.userproperty_recyclerview);
        assertEquals("Public Speaking", text(row(list, 5), R.id.item_label));
        assertEquals(6, list.getAdapter().getItemCount());

        // one of ava's own skills: outside editing it is no checkbox but a search
        View own = row(list, 0);
        assertEquals("Copywriting", text(own, R.id.item_label));
        assertEquals(View.GONE, own.findViewById(R.id.item_checkbox).getVisibility());
        own.performClick();
        assertEquals("Copywriting", started(activity, CategoryActivity.class).getStringExtra("tag"));
    }

    @Test
    public void allInterestsListsTheInterests() throws Exception {
        ViewAllUserProperty activity = open(2);
        assertEquals("All Interests", text(activity, R.id.userproperty_tb_text));
        RecyclerView list = activity.findViewById(R.id.userproperty_recyclerview);
        View travel = row(list, 5);
        assertEquals("Travel", text(travel, R.id.item_label));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_layout).getVisibility());
        travel.performClick();
        assertEquals("Travel", started(activity, CategoryActivity.class).getStringExtra("tag"));
    }
}
