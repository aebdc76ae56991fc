/*
 * Shows a promotion screen only after a background support check. onCreate hides the title bar and
 * starts PromotionCheckTask, whose answer comes back to onAccessChecked on the main thread. That
 * method builds an AppDriverPromotionLayout from the launching intent's extras (cross-media wall
 * or interstitial, campaign, identifiers, item details), decides whether to attach it as content,
 * shows it, and applies the orientation. The orientation is kept in a field, so the same value
 * configures both the layout and the window.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class CrossPromotionActivity extends Activity
{
	// -----------------------------------------------------------------------
	// instance fields
	// -----------------------------------------------------------------------
    /** Activity orientation.(default is null)*/
    private String mOrientation = null;

    // ---------------------------------------------------------------------
    // private methods
    // ---------------------------------------------------------------------
    /** call in onCreate; the task hands its answer to onAccessChecked */
    private void runAccessCheck()
    {
    	// The task keeps a reference to this activity and calls onAccessChecked when it finishes,
    	// so that callback has to cope with an activity that is already finishing.
    	PromotionCheckTask promotionCheckTask = new PromotionCheckTask(this);
    	promotionCheckTask.execute();
    }

    // ---------------------------------------------------------------------
    // super methods override
    // ---------------------------------------------------------------------
    public final void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // This must come before any content view is set; here setContentView only happens later,
        // in onAccessChecked.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        runAccessCheck();
    }

    /** the access check's answer, on the main thread; the screen may have been left meanwhile */
    final void onAccessChecked( boolean supported )
    {
        // An unsupported SDK closes the screen without showing anything, and an activity that is
        // already finishing is left alone.
        if ( !supported || isFinishing() ) {
            finish();
            return;
        }

        boolean isClickCampaign = false;
        boolean isCrossWall = false;
        boolean isInterstitial = false;
        int promotionId = 0;
        // Without extras the layout is shown with only its defaults, and mOrientation stays null
        // when it is applied to the window at the end.
        Bundle bundle = getIntent().getExtras();
        AppDriverPromotionLayout promotionLayout = new AppDriverPromotionLayout( this );
        // Color.alpha(0) extracts the alpha of color 0, which is 0, so the background is fully
        // transparent.
        promotionLayout.setBackgroundColor( Color.alpha(0) );

        if (bundle != null) {
            isCrossWall = bundle.getBoolean( "IS_CROSSWALL" );
            isInterstitial = bundle.getBoolean( "IS_INTERSTITIAL" );
            mOrientation = bundle.getString( "ORIENTATION" );
            int crossMediaId = bundle.getInt( "CROSS_MEDIA_ID" );
            // With no ORIENTATION extra, the orientation name reported for this activity is used
            // instead.
            if ( mOrientation == null ) {
            	mOrientation = AppDriverUtil.getOrientationName( this );
			}
            promotionLayout.setOrientation( mOrientation );

            // A CROSS_MEDIA_ID of 0, which is also what a missing key gives, means no cross-media
            // setup; when both flags are set, cross wall wins over interstitial.
            if ( crossMediaId != 0 ) {
                promotionLayout.setCrossMediaId( crossMediaId );
                if ( isCrossWall ) {
                    promotionLayout.setCrossWall( isCrossWall );
                } else if ( isInterstitial ) {
                	promotionLayout.setInterstitial( isInterstitial );
                }
            }

            // A PROMOTION_ID of 0 counts as absent, and the click flag is only applied when a
            // campaign id is present.
            if ( bundle.getInt("PROMOTION_ID", 0) != 0 ) {
            	promotionId = bundle.getInt("PROMOTION_ID");
            	promotionLayout.setCampaignId(promotionId);
            	if ( bundle.getBoolean("CLICK_PROMOTION", false) ) {
                	isClickCampaign = bundle.getBoolean("CLICK_PROMOTION");
                	promotionLayout.setClickCampaign ( isClickCampaign );
            	}
            }

            if ( bundle.getString("IDENTIFIER") != null ) {
                promotionLayout.setIdentifier(bundle.getString("IDENTIFIER"));
            }

            // Item price, name and image are only read when ITEM_IDENTIFIER is present, and a
            // price of 0 is treated as not given.
            if ( bundle.getString("ITEM_IDENTIFIER") != null ) {
                promotionLayout.setItemIdentifier(bundle.getString("ITEM_IDENTIFIER"));
                if ( bundle.getInt("ITEM_PRICE", 0) != 0 ) {
                	promotionLayout.setItemPrice( bundle.getInt("ITEM_PRICE") );
                }

                if ( bundle.getString("ITEM_NAME") != null ) {
                	promotionLayout.setItemName(bundle.getString("ITEM_NAME"));
                }

                if ( bundle.getString("ITEM_IMAGE") != null ) {
                    promotionLayout.setItemImage(bundle.getString("ITEM_IMAGE"));
                }
            }
        }

        // A click campaign is shown without becoming this activity's content, and the activity
        // finishes right after showPromotionView; other promotions stay on screen.
        if ( !promotionLayout.getClickCampaign() ) {
        	setContentView( promotionLayout );
        }
        promotionLayout.showPromotionView();

        if ( promotionLayout.getClickCampaign() ) {
        	finish();
        }

        // set orientation
        AppDriverUtil.setOrientation( this, this.mOrientation );
    }
}
