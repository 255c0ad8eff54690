/*
 * Lets the current user pick a country and, for four countries, a state or province. On Done,
 * saveLocation writes both values into the user through UserHelper and closes the screen. The
 * country list is built from every ISO country code, named with its display name in the default
 * locale, and sorted. The stored country is matched against it by display name. Selecting a
 * country swaps the state spinner's adapter between a country-specific list and the no_states
 * array, and the state listener tracks whatever is chosen there.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.model.Country;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EditLocationActivity extends BaseActivity implements View.OnClickListener{

    Toolbar mToolbar;
    AppCompatSpinner countrySpinner;
    AppCompatSpinner stateSpinner;
    Country selectedCountry;
    ArrayAdapter<String> stateAdapter;
    TextView doneBtn;

    /**
     * A null value means no state, and it is saved to the user as null.
     */
    String selectedState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_location);

        mToolbar = (Toolbar) findViewById(R.id.location_toolbar);

        if (mToolbar != null){
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        doneBtn = (TextView) findViewById(R.id.btn_done);
        doneBtn.setOnClickListener(this);

        final List<Country> countries = new ArrayList<>();

        String[] locales = Locale.getISOCountries();

        for (String countryCode : locales) {
            Locale locale = new Locale("", countryCode);

            String iso3Country = locale.getISO3Country();
            String localeCountry = locale.getCountry();
            String country = locale.getDisplayCountry();

            // The match is by display name, ignoring case. If the stored country is null or
            // matches nothing, selectedCountry stays null.
            if (country.equalsIgnoreCase(UserHelper.getCurrentUser().getCountry())) {
                selectedCountry = new Country(iso3Country, localeCountry, country);
                countries.add(selectedCountry);
            } else {
                countries.add(new Country(iso3Country, localeCountry, country));
            }
        }

        // Sorted by Country's natural ordering.
        Collections.sort(countries);

        stateSpinner = (AppCompatSpinner) findViewById(R.id.spinner_state);
        countrySpinner = (AppCompatSpinner) findViewById(R.id.spinner_country);

        final ArrayAdapter<Country> adapter = new ArrayAdapter<>(EditLocationActivity.this, android.R.layout.simple_spinner_item, countries);
        // Without a matched country, the state spinner starts with the no_states array.
        if(selectedCountry != null){
            stateAdapter = new ArrayAdapter<>(EditLocationActivity.this, android.R.layout.simple_spinner_item, getStatesFor(selectedCountry));
        }else{
            stateAdapter = new ArrayAdapter<>(EditLocationActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.no_states));
        }

        countrySpinner.setAdapter(adapter);
        stateSpinner.setAdapter(stateAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedCountry = countries.get(position);
                // These names are compared with English literals, while getDisplayCountry uses the
                // default locale.
                if (countries.get(position).getName().equalsIgnoreCase("United States") ||
                        countries.get(position).getName().equalsIgnoreCase("Canada") ||
                        countries.get(position).getName().equalsIgnoreCase("China") ||
                        countries.get(position).getName().equalsIgnoreCase("India")) {
                    stateAdapter = new ArrayAdapter<>(EditLocationActivity.this, android.R.layout.simple_spinner_item, getStatesFor(countries.get(position)));
                    stateSpinner.setAdapter(stateAdapter);
                    stateSpinner.setClickable(true);
                    // Tries to restore the user's saved state. ArrayAdapter.getPosition returns -1
                    // if the state is not in the new list.
                    if (UserHelper.getCurrentUser().getState() != null){
                        stateSpinner.setSelection(stateAdapter.getPosition(UserHelper.getCurrentUser().getState()));
                    }
                }else{
                    stateAdapter = new ArrayAdapter<>(EditLocationActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.no_states));
                    stateSpinner.setAdapter(stateAdapter);
                    // The state is cleared when the country has no state list. saveLocation also
                    // treats an empty string as no state.
                    selectedState = null;
                    stateSpinner.setClickable(false);
                    stateSpinner.setSelection(-1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the text of the chosen item, which saveLocation later writes to the user.
                selectedState = stateAdapter.getItem(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (UserHelper.getCurrentUser().getCountry() != null) {
            // Applies the matched country to the spinner.
            countrySpinner.setSelection(adapter.getPosition(selectedCountry));
        }
    }

    private void saveLocation() {

        // An empty string is normalised to null, so no state is stored as null rather than "".
        if (selectedState != null && selectedState.equalsIgnoreCase("")){
            selectedState = null;
        }

        User user = UserHelper.getCurrentUser();
        // Relies on selectedCountry having been set, either by the match in onCreate or by the
        // country listener.
        user.setCountry(selectedCountry.getName());
        user.setState(selectedState);
        UserHelper.saveCurrentUser(user);
        finish();
    }

    private List<String> getStatesFor(Country country) {
        List<String> states;
        // A string switch uses equals, so these cases are case-sensitive, unlike the
        // equalsIgnoreCase checks in the country listener. Any other name falls back to no_states.
        switch (country.getName()) {
            case "Canada":
                states = Arrays.asList(getResources().getStringArray(R.array.canada_provinces));
                break;

            case "United States":
                states = Arrays.asList(getResources().getStringArray(R.array.us_states));
                break;

            case "China":
                states = Arrays.asList(getResources().getStringArray(R.array.china_provinces));
                break;

            case "India":
                states = Arrays.asList(getResources().getStringArray(R.array.india_states));
                break;
            default:
                states = Arrays.asList(getResources().getStringArray(R.array.no_states));
                break;
        }

        return states;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the Done button is handled. Any other view id is ignored.
        switch (view.getId()){
            case R.id.btn_done:
                saveLocation();
                break;
        }
    }
}
