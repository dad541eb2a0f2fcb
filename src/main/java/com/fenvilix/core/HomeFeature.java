/*
 * Opens the dashboard as the home screen and builds a drawer entry for open-source licenses.
 * launch gets a Play from DashBoardPlay and runs it in PlayerActivity under DashBoardPlayer.
 * DashBoardPlay takes DashBoard's play, adds it as a part, copies its config and adds a
 * REFRESH_KEY parameter. createLicensesDrawItem returns a drawer item that starts the OSS licenses
 * activity.
 */
package com.fenvilix.core;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.fenvilix.features.base.HomeFeatureBase;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;

public class HomeFeature extends HomeFeatureBase {
	public HomeFeature(Context context) {
		super(context);
	}

	/**
	 * The args are ignored, and the method always reports success.
	 */
	@Override
	public boolean launch(String... args) {
		PlayerActivity
				.run( DashBoardPlayer.class, context, new DashBoardPlay().getPlay( context ) );

		return true;
	}

	public static class DashBoardPlay implements IPlay {

		private DashBoardPlay() {
		}

		@Override
		public Play getPlay(Context context) {
			PlayBuilder play = PlayBuilder.Builder();

			Play dashboardPlay = new DashBoard().getPlay( context );

			// The value of REFRESH_KEY is the DashBoardPlay class object itself, not an instance.
			play.addParts( dashboardPlay )
					.setConfig( dashboardPlay.getConfig() )
					.addParam( "REFRESH_KEY", DashBoardPlay.class );

			return play.build();
		}
	}

	/**
	 * setActivityTitle is static and takes effect when the item is created, not when it is
	 * clicked. The click handler uses the context handed to it at run time rather than
	 * themedContext.
	 */
	public static DrawerItem createLicensesDrawItem(Context themedContext) {
		DrawerItem drawItem = DrawerItem.Builder
				.drawerItem( themedContext.getString( R.string.common__app_licenses ),
						R.drawable.ic_nav_license_icon );

		OssLicensesMenuActivity
				.setActivityTitle( themedContext.getResources().getString( R.string.oss_license_title ) );

		drawItem.run( context -> context.startActivity( new Intent( context,
				OssLicensesMenuActivity.class ) ) );

		return drawItem;
	}
}
