/*
 * Checks the all-skills and all-interests list screen in two modes. Opened for browsing, a row tap
 * starts CategoryActivity with the row's name as the "tag" extra. Opened for editing, rows carry
 * checkboxes set from the user stored through UserHelper. The editing tests store that user before
 * opening the screen. The last test expires the session to show the list then stays empty.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.activities.ViewAllUserProperty;
import academy.secretentourage.model.Skill;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;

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
        // Type 1 is the skills list and type 2 the interests list, as the toolbar titles asserted
        // here and below show.
        ViewAllUserProperty activity = open(1);
        assertEquals("All Skills", text(activity, R.id.userproperty_tb_text));
        // Outside edit mode the done button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_done).getVisibility());
        RecyclerView list = activity.findViewById(R.id.userproperty_recyclerview);
        assertEquals("Public Speaking", text(row(list, 5), R.id.item_label));
        // Row 5 is the last of six rows, so the list shows all six skills at once.
        assertEquals(6, list.getAdapter().getItemCount());

        // one of ava's own skills: outside editing it is no checkbox but a search
        View own = row(list, 0);
        assertEquals("Copywriting", text(own, R.id.item_label));
        assertEquals(View.GONE, own.findViewById(R.id.item_checkbox).getVisibility());
        own.performClick();
        // The tapped skill's name is passed unchanged as the "tag" extra.
        assertEquals("Copywriting", started(activity, CategoryActivity.class).getStringExtra("tag"));
    }

    @Test
    public void allInterestsListsTheInterests() throws Exception {
        ViewAllUserProperty activity = open(2);
        assertEquals("All Interests", text(activity, R.id.userproperty_tb_text));
        RecyclerView list = activity.findViewById(R.id.userproperty_recyclerview);
        View travel = row(list, 5);
        assertEquals("Travel", text(travel, R.id.item_label));
        // The empty-list layout stays hidden once rows exist.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_layout).getVisibility());
        travel.performClick();
        assertEquals("Travel", started(activity, CategoryActivity.class).getStringExtra("tag"));
    }

    /** The skills as the profile editor opens them, for a user whose stored account is this one. */
    private static RecyclerView editSkills(User user) {
        UserHelper.saveCurrentUser(user);
        return Screens.open(ViewAllUserProperty.class, new Intent(RuntimeEnvironment.getApplication(), ViewAllUserProperty.class)
                .putExtra(ViewAllUserProperty.EXTRA_TYPE, 1).putExtra(ViewAllUserProperty.EXTRA_EDIT, true))
                .findViewById(R.id.userproperty_recyclerview);
    }

    @Test
    public void anOwnSkillTheListNoLongerHasChecksNoOther() throws Exception {
        User ava = signIn("ava", "ava-pass-1");
        // ava's only skill becomes one with id 99, and row 0's skill is not that one, so row 0
        // must come out unchecked.
        ava.setSkills(new Skill[] {new Gson().fromJson("{\"id\":99,\"name\":\"Retired\"}", Skill.class)});
        RecyclerView list = editSkills(ava);
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.item_checkbox)).isChecked());
    }

    @Test
    public void anEndedSessionLeavesTheListEmpty() throws Exception {
        signIn("ava", "ava-pass-1");
        expireSession();
        RecyclerView list = editSkills(UserHelper.getCurrentUser());
        // The failed fetch changes no view, so a fixed sleep lets it finish before the adapter is
        // found empty.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
