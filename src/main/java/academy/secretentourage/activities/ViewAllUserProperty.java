/*
 * Lists the user's skills (TYPE 1) or interests (TYPE 2), chosen by the EXTRA_TYPE extra, either
 * read-only or, when EXTRA_EDIT is true, as an editable list. UserPropertyRecyclerAdapter loads
 * the items and reports checkbox taps back through selectionUpdate, which keeps at most four items
 * selected. The done button, shown only when editing, copies the adapter's selection into the
 * current user as a Skill or Interest array, saves the user and finishes.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.adapters.UserPropertyRecyclerAdapter;
import academy.secretentourage.listeners.UserPropertySelectionListener;
import academy.secretentourage.model.Interest;
import academy.secretentourage.model.Skill;
import academy.secretentourage.model.User;
import academy.secretentourage.model.UserProperty;
import academy.secretentourage.utils.UserHelper;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class ViewAllUserProperty extends BaseActivity implements UserPropertySelectionListener, View.OnClickListener{

    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_EDIT = "EXTRA_EDIT";
    /**
     * 1 selects skills and 2 selects interests; any other value keeps the layout's title text, and
     * the done button then does nothing.
     */
    private int TYPE = 0;
    private boolean editing = false;

    private Toolbar toolbar;
    private TextView mTitleText;
    private TextView doneBtn;
    private RecyclerView mRecycler;
    private View emptyView;
    private UserPropertyRecyclerAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userproperty);

        // Both extras are read from a bundle that must exist; a missing key reads as 0 or false,
        // so the screen is read-only by default.
        TYPE = getIntent().getExtras().getInt(EXTRA_TYPE);
        editing = getIntent().getExtras().getBoolean(EXTRA_EDIT);

        toolbar = (Toolbar) findViewById(R.id.userproperty_toolbar);
        emptyView = findViewById(R.id.empty_list_layout);
        mTitleText = (TextView) findViewById(R.id.userproperty_tb_text);
        doneBtn = (TextView) findViewById(R.id.btn_done);
        mRecycler = (RecyclerView)findViewById(R.id.userproperty_recyclerview);

        // Editing switches the toolbar to a dark overlay theme with the primary color and recolors
        // the title. The up indicator then stays the default one instead of the custom back arrow.
        if(editing){
            toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark);
            toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
            mTitleText.setTextColor(ContextCompat.getColor(this, R.color.card_background));
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if(!editing) getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if(TYPE == 1){

            if(editing){
                doneBtn.setVisibility(View.VISIBLE);
                doneBtn.setOnClickListener(this);
                mTitleText.setText("Edit "+getString(R.string.skills));

            }else{
                mTitleText.setText("All "+getString(R.string.skills));

            }
        }else if(TYPE == 2){
            if(editing) {
                doneBtn.setVisibility(View.VISIBLE);
                doneBtn.setOnClickListener(this);
                mTitleText.setText("Edit "+getString(R.string.interests));

            }else {
                mTitleText.setText("All "+getString(R.string.interests));
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mAdapter = new UserPropertyRecyclerAdapter(ViewAllUserProperty.this, emptyView);
        // The type is read again from the extras rather than from TYPE; both hold the same value.
        mAdapter.loadAdapter(getIntent().getExtras().getInt(EXTRA_TYPE));
        mAdapter.setEditing(editing);
        mAdapter.setListener(this);

        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void selectionUpdate(UserProperty userProperty, CheckBox checkBox) {

        // Taps toggle selection. A selected item is removed and unchecked, and an unselected item
        // is added only while fewer than four are selected. With three selected the tap succeeds
        // and makes four; with four selected the tap shows a toast and the checkbox is not updated
        // here.
        if(userProperty.isSelected()) {
            mAdapter.removeSelectedProperties(userProperty);
            userProperty.setSelected(false);
            checkBox.setChecked(userProperty.isSelected());
        }else{

            if(mAdapter.getSelectedProperties().size() < 4) {
                mAdapter.addSelectedProperties(userProperty);
                userProperty.setSelected(true);
                checkBox.setChecked(userProperty.isSelected());
            }else{

                Toast.makeText(ViewAllUserProperty.this, getString(R.string.maximum_property_selection), Toast.LENGTH_SHORT).show();
            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btn_done:
                // The saved array replaces the user's whole list with the current selection.
                // Storing into the typed array relies on the adapter holding Skill objects for
                // TYPE 1 and Interest objects for TYPE 2.
                if(TYPE ==1 && editing){
                    User user = UserHelper.getCurrentUser();
                    user.setSkills((Skill[]) mAdapter.getSelectedProperties().toArray(new Skill[mAdapter.getSelectedProperties().size()]));
                    UserHelper.saveCurrentUser(user);
                    finish();
                }else if(TYPE ==2 && editing){
                    User user = UserHelper.getCurrentUser();
                    user.setInterests((Interest[]) mAdapter.getSelectedProperties().toArray(new Interest[mAdapter.getSelectedProperties().size()]));
                    UserHelper.saveCurrentUser(user);
                    finish();
                }
                break;
        }
    }
}
