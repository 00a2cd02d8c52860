package com.bravevo.txtflmobile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Team;

/**
 * Shows a team in a TeamView with its manager, stats and roster panels, above Cancel and OK.
 * Flags 0 edit a stored team and OK saves the changes; flags 1 create a team and OK inserts it,
 * closing once it is created; flags 2 show the team in play from the game screen.
 */
public class TeamDialog extends Dialog {

	private Team team = null;
	private Franchise franchise = null;
	private int flags = 0;

	private TeamView teamView = null;
	private Button cancelButton = null;
	private Button okButton = null;

	public TeamDialog(Context context, Team team, Franchise franchise, int flags) {
		super(context);
		this.team = team;
		this.franchise = franchise;
		this.flags = flags;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Team");

		// No layout names this dialog, so the team view and the button row are built here.
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);

		teamView = new TeamView(getContext(), null);
		teamView.setTeam(team);
		teamView.setFranchise(franchise);
		content.addView(teamView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttonRow = new LinearLayout(getContext());
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		cancelButton = new Button(getContext());
		cancelButton.setText(android.R.string.cancel);
		buttonRow.addView(cancelButton, new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		okButton = new Button(getContext());
		okButton.setText(android.R.string.ok);
		buttonRow.addView(okButton, new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		content.addView(buttonRow, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(content);
		// The panels hold lists, so the dialog takes the whole window.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		final TeamManagerView managerView = teamView.getManagerView();
		managerView.setManageMode(flags == 1 ? 1 : 0);

		if (flags == 2) {
			// Binding the manager panel reloads the roster from the database, which would replace
			// the players of the game in progress, so the team in play opens on its stats and
			// offers no manager panel.
			teamView.findViewById(R.id.team_manager_btn).setVisibility(View.GONE);
			teamView.showStatsView();
		} else {
			teamView.showManagerView();
		}

		cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flags == 1) {
					// The creator calls back only when the team was inserted; on failure it shows
					// an error and the dialog stays open.
					managerView.createTeam(new Callback<Void>() {
						@Override
						public void onResult(Void result) {
							dismiss();
						}
					});
				} else {
					managerView.saveChanges();
					dismiss();
				}
			}
		});
	}

	@Override
	public void cancel() {
		// A cancelled dialog reports no change, even if fields were edited.
		setChanged(false);
		super.cancel();
	}

	public boolean isChanged() {
		return teamView.getManagerView().isChanged();
	}

	public void setChanged(boolean changed) {
		teamView.getManagerView().setChanged(changed);
	}
}
