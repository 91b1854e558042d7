/*
 * Shows a comment list in a RecyclerView, where each row has the author's profile picture, ID,
 * date and comment text with tappable hashtag and @-callout ranges. The option button offers
 * Delete for the signed-in user's own comments and Report for everyone else's. Confirming Delete
 * removes the row at once and then posts the comment's SEQ, CID and UID on a background AsyncTask.
 * The dialog callbacks and that task pass data through the adapter's m-prefixed fields, so those
 * fields must be filled before ButtonAction is executed. getSpans finds the marked ranges that
 * onBindViewHolder turns into Hashtag and CalloutLink spans.
 */
package earth.odi.service.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import earth.odi.service.R;
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.model.FeedCommentItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.CalloutLink;
import earth.odi.service.util.Hashtag;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedCommentListAdapter extends RecyclerView.Adapter<FeedCommentListAdapter.FeedCommentListHolder> {
	private static final String TAG = FeedCommentListAdapter.class.getSimpleName();
	private List<FeedCommentItem> FeedCommentItemList;

	/**
	 * Filled from SessionManager on every bind; sessUserUID decides which option the popup offers.
	 */
	String sessStatus, sessUserUID, sessUserID, sessUserEmail, sessUserProfileIMG, sessUserName, sessSns;
	SessionManager session;

	private String mActionStatus;
	private String mOS;
	private String mUID;
	private String mPUSH_ID;
	private String mActionType;
	private String mCID;
	private String mSEQ;

	/**
	 * Static, so every adapter instance shares it and the newest constructor call replaces it; the
	 * static span helpers read it as the context for each span they make.
	 */
	private static Context mContext;

	public FeedCommentListAdapter(Context context, List<FeedCommentItem> FeedCommentItemList) {
		this.FeedCommentItemList = FeedCommentItemList;
		mContext = context;
	}

	@Override
	public FeedCommentListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_feed_comment_item, parent, false);
		return new FeedCommentListHolder(itemView);
	}

	@Override
	public void onBindViewHolder(FeedCommentListHolder holder, final int position) {
        final FeedCommentItem item = FeedCommentItemList.get(position);
        // A new SessionManager is made for each bound row, and the user's "uid" and "id" entries
        // are copied into the shared fields.
        session = new SessionManager(mContext);
        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        sessUserID = user.get("id");

        Picasso.with(mContext).load(item.getPROFILE_IMG())
                .error(R.drawable.profile_default)
                .placeholder(R.drawable.profile_default)
                .into(holder.mProfileIMG);
		holder.mUserID.setText(item.getUSER_ID());

		// Check for hashtag/# [A-Za-z0-9_]
        ArrayList<int[]> hashtagSpans = getSpans(item.getCOMMENT(), '#');
        ArrayList<int[]> calloutSpans = getSpans(item.getCOMMENT(), '@');

        SpannableString commentsContent = new SpannableString(item.getCOMMENT());

        int i;
        for(i=0; i<hashtagSpans.size(); i++){
            int[] span = hashtagSpans.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];

            // Each range gets its own Hashtag instance built on the shared static context.
            Hashtag clickableSpan = new Hashtag(mContext);
            commentsContent.setSpan(clickableSpan, hashTagStart, hashTagEnd, 0);
        }

        for(i=0; i<calloutSpans.size(); i++){
            int[] span = calloutSpans.get(i);
            int calloutStart = span[0];
            int calloutEnd = span[1];

            CalloutLink clickableSpan = new CalloutLink(mContext);
            commentsContent.setSpan(clickableSpan, calloutStart, calloutEnd, 0);
        }

        // These helpers add one more Hashtag and CalloutLink span over the same ranges set by the
        // loops above.
        setSpanComment(commentsContent, hashtagSpans);
        setSpanUname(commentsContent, calloutSpans);

		holder.mComment.setMovementMethod(LinkMovementMethod.getInstance()); // 이거 해줘야 클릭 됨.
        holder.mComment.setText(commentsContent);

		holder.mUserDate.setText(item.getDATE());

		holder.mProfileIMG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
				putIntent.putExtra("UID", item.getUID());
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// Activity, which mContext may be, since it is whatever the constructor was given.
				putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(putIntent);
			}
		});

		holder.mBtnCommentOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
				final String[] mPopupMenu;
				// Ownership is decided by comparing the comment's UID with the session "uid" read
				// during this bind; a null comment UID would throw here.
				if (item.getUID().equals(sessUserUID)) {
					mPopupMenu = new String[]{"Delete"};
				} else {
					mPopupMenu = new String[]{"Report"};
				}
				popup.setItems(mPopupMenu, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The menu holds a single label, so which is 0 and maps back to that
						// label, and the branch below is chosen by its text.
						String clickedItemValue = Arrays.asList(mPopupMenu).get(which);
						if (clickedItemValue.equals("Delete")) {
							AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							gsDialog.setMessage(R.string.feed_comment_delete_message);
							gsDialog.setCancelable(true);
							gsDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The fields are set before execute() because
											// sendAction reads them on the background thread; "D"
											// selects the delete URL there.
											mActionType = "D";
											mActionStatus = "D";
											mCID = item.getCID();
											mUID = item.getUID();
											mSEQ = item.getSEQ();
                                            // The row is removed locally before the request is
                                            // sent, so it disappears whatever the server answers.
                                            removeAt(position);
											new ButtonAction().execute();
										}
									}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						} else if (clickedItemValue.equals("Report")) {
							// Report copies the comment's CID, UID and SEQ into the shared fields
							// as soon as it is chosen, before the user confirms.
							mCID = item.getCID();
							mUID = item.getUID();
							mSEQ = item.getSEQ();
							AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							gsDialog.setMessage(R.string.feed_comment_report_message);
							gsDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											mActionType = "R";
										}
									}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						}
					}
				});
				AlertDialog dialog = popup.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}

    /**
     * Returns the start and exclusive end of every prefix followed by one or more word characters
     * (ASCII letters, digits, underscore): for "hi #fun_1 ok" with '#' it gives one pair {3, 9},
     * while a lone "#" or an empty body gives an empty list.
     */
    public static ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<>();

        // The char is joined to the string, so '#' gives the pattern "#\\w+"; neither '#' nor '@'
        // has a special meaning in a regex.
        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    /**
     * Puts a Hashtag span over each given range of the SpannableString, using the static mContext.
     */
    private static void setSpanComment(SpannableString commentsContent, ArrayList<int[]> hashtagSpans) {
        for(int i=0; i<hashtagSpans.size(); i++){
            int[] span = hashtagSpans.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];

            Hashtag clickableSpan = new Hashtag(mContext);
            commentsContent.setSpan(clickableSpan, hashTagStart, hashTagEnd, 0);
        }
    }

    /**
     * Puts a CalloutLink span over each given range of the SpannableString, using the static
     * mContext.
     */
    private static void setSpanUname(SpannableString commentsUname, ArrayList<int[]> calloutSpans) {
        for(int i=0; i<calloutSpans.size(); i++){
            int[] span = calloutSpans.get(i);
            int calloutStart = span[0];
            int calloutEnd = span[1];

            CalloutLink clickableSpan = new CalloutLink(mContext);
            commentsUname.setSpan(clickableSpan, calloutStart, calloutEnd, 0);
        }
    }

	@Override
	public int getItemCount() {
		return (null != FeedCommentItemList ? FeedCommentItemList.size() : 0);
	}

	/**
	 * After removing, notifyItemRangeChanged rebinds the rows that shifted up: with five comments
	 * and position 1, the list drops to four and the call covers a count of four items starting at
	 * position 1.
	 */
	public void removeAt(int position) {
		FeedCommentItemList.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, FeedCommentItemList.size());
	}

	public interface ItemClickListener {
		public void onClick(View view, int position, boolean isLongClick);
	}

	/**
	 * doInBackground runs sendAction off the main thread, and the string it returns is handed to
	 * onPostExecute on the main thread.
	 */
	private class ButtonAction extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {        }

		@Override
		protected String doInBackground(Void... params) {
			return sendAction();
		}

		private String sendAction() {
			String Url = "";

			// The URL comes from mActionType: "D" picks the delete string resource, "R" picks the
			// comment resource, and any other value leaves it empty.
			if (mActionType == "D") {
				Url = mContext.getResources().getString(R.string.vidimap_feed_comment_delete);
			} else if (mActionType == "R") {
				Url = mContext.getResources().getString(R.string.vidimap_feed_comment);
			}
			HttpClient httpclient = new DefaultHttpClient();
			// Set Request URL
			HttpPost httppost = new HttpPost(Url);

			String responseString;
			try {
				// The multipart body carries SEQ, CID and UID as UTF-8 text parts; the progress
				// listener does nothing with the byte counts.
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

				Charset charset = Charset.forName("UTF-8");

                entity.addPart("SEQ", new StringBody(mSEQ, charset));
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(mUID, charset));

				httppost.setHeader("Accept-Charset", "UTF-8");
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				// Only status 200 returns the response body; other codes return a message with the
				// code, and protocol or I/O failures return the exception text, so the caller
				// always gets a string rather than an exception.
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: " + statusCode;
				}
			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The result is parsed as JSON and the object is discarded; text that is not JSON,
				// such as the error messages above, is passed over silently.
				new JSONObject(result);
			} catch (JSONException e1) {   }
			super.onPostExecute(result);
		}
	}

	public static class FeedCommentListHolder extends RecyclerView.ViewHolder {
		private TextView  titleTextView;
		protected TextView  mUserName;
		private ItemClickListener clickListener;
		protected ImageView             mProfileIMG;
		protected TextView       mUserID, mComment, mUserDate;
		protected ImageView  mBtnCommentOption;
		protected View     mSeparatorLine;

		/**
		 * Looks up the row's views once, when the holder is created, so each bind only sets their
		 * content.
		 */
		public FeedCommentListHolder(View view) {
			super(view);
			mProfileIMG = (ImageView) view.findViewById(R.id.ProfileIMG);
			mUserID = (TextView) view.findViewById(R.id.UserID);
			mComment = (TextView) view.findViewById(R.id.Comment);
			mUserDate = (TextView) view.findViewById(R.id.UserDate);
			mSeparatorLine = view.findViewById(R.id.SeparatorLine);
			mBtnCommentOption = (ImageView) view.findViewById(R.id.BtnCommentOption);
		}
	}
}
