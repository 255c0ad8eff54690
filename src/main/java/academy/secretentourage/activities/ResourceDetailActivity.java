/*
 * Shows one resource received as the serializable "resource" extra, with its title, detail text
 * and image loaded by Picasso; without that extra the screen finishes. The button opens the
 * resource's navigate URL in WebViewActivity. The toolbar's up arrow closes the screen directly.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.model.Resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ResourceDetailActivity extends BaseActivity implements View.OnClickListener
{
    Intent intent;
    Resource resource;

    Button navigateButton;
    TextView titleTextView, detailTextView;
    ImageView resourceImageView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);

        toolbar = findViewById(R.id.resource_detail_toolbar);
        titleTextView = findViewById(R.id.resource_tb_title);
        detailTextView = findViewById(R.id.resource_detail_text);
        resourceImageView = findViewById(R.id.resource_detail_image);
        navigateButton = findViewById(R.id.resource_detail_button);

        // The listener is attached before the resource is read, so onClick checks for a missing
        // resource itself.
        navigateButton.setOnClickListener(this);

        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        intent = getIntent();
        if(intent != null && intent.hasExtra("resource"))
        {
            resource = (Resource) intent.getSerializableExtra("resource");

            titleTextView.setText(resource.getHeader());
            detailTextView.setText(resource.getDetail());

            Picasso.with(this).load(resource.getImage_url()).into(resourceImageView);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onClick(View view)
    {
        // With no resource or no navigate URL, a tap does nothing.
        if(resource != null && resource.getNavigate_url() != null)
        {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra(WebViewActivity.EXTRA_URL, resource.getNavigate_url());

            startActivity(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Up closes the screen directly rather than going through the back handling.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
