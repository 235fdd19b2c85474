/*
 * Runs chat message work in the background. The static helpers pack each operation into an intent
 * with an action string and enqueue it under job id 1003, and onHandleWork dispatches on that
 * action. Pushed new and updated messages are parsed and written to TalkMessageRepo, followed by a
 * local broadcast. Read receipts, room fetches and outgoing sends go to the server as Volley
 * requests whose callbacks update TalkMessageRepo and RoomStore. Those two singletons are the only
 * state the paths share.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;

public class TalkService extends JobIntentService {
  /**
   * Zero-length array used only as a monitor in sendPendingMessages. Being static, it serialises
   * sends across service instances, not just within one.
   */
  private static byte[] sLock = new byte[0];

  /**
   * The message string is expected to be JSON whose data field holds the message JSON as a string;
   * onHandleWork parses it twice.
   */
  public static void sendNewMessage(Context context, String message) {
    Intent i = new Intent(context, TalkService.class);
    i.setAction("tw.com.quavazo.android.pi.TalkServices.action.ACTION_NEW_MESSAGE");
    i.putExtra("message", message);
    // Every helper uses the same job id, as JobIntentService expects a single id per service
    // class.
    enqueueWork(context, TalkService.class, 1003, i);
  }

  /**
   * Sends only the ids, for example rows "a" and "b" become
   * [{"message_id":"a"},{"message_id":"b"}]. If building the array fails, the exception is
   * reported and nothing is enqueued.
   */
  public static void sendReadMessages(Context context, ArrayList<TalkMessageRow> messages) {
    try {
      JSONArray ar = new JSONArray();
      for(TalkMessageRow m : messages) {
        TalkMessageRow message = m;

        JSONObject j = new JSONObject();
        j.put("message_id", message.getId());
        ar.put(j);
      }

      Intent i = new Intent(context, TalkService.class);
      i.setAction("tw.com.quavazo.android.pi.TalkServices.action.ACTION_READ_MESSAGE");
      i.putExtra("message_ids", ar.toString());
      enqueueWork(context, TalkService.class, 1003, i);
    } catch (Exception e) {
      AppUtil.reportException(e);
    }
  }

  public static void sendUpdateMessage(Context context, String message) {
    Intent i = new Intent(context, TalkService.class);
    i.setAction("tw.com.quavazo.android.pi.TalkServices.action.ACTION_UPDATE_MESSAGE");
    i.putExtra("message", message);
    enqueueWork(context, TalkService.class, 1003, i);
  }

  public static void sendSendMessage(Context context) {
    Intent i = new Intent(context, TalkService.class);
    i.setAction("tw.com.quavazo.android.pi.TalkServices.action.ACTION_SEND_MESSAGE");
    enqueueWork(context, TalkService.class, 1003, i);
  }

  /**
   * Only the room id travels in the intent. The room is looked up again in RoomStore when the work
   * runs.
   */
  public static void fetchRoomMessages(Context context, TalkRoomRow room) {
    Intent i = new Intent(context, TalkService.class);
    i.setAction("tw.com.quavazo.android.pi.TalkServices.action.ACTION_FETCH_MESSAGE");
    i.putExtra("room_id", room.getId());
    enqueueWork(context, TalkService.class, 1003, i);
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("tw.com.quavazo.android.pi.TalkServices.action.ACTION_NEW_MESSAGE".equals(action)) {
        final String message = intent.getStringExtra("message");
        try {
          JSONObject json = new JSONObject(message);
          // data is itself a JSON string, so it is parsed a second time to get the message object.
          JSONObject j = new JSONObject(json.getString("data"));

          // A message whose id is already stored is dropped here, with no unread count change and
          // no broadcast.
          if (TalkMessageRepo.getInstance().findById(j.getString("id")) != null) {
            return;
          }

          TalkMessageRow msg = new TalkMessageRow(j);
          TalkMessageRepo.getInstance().save(msg);

          // Only incoming messages touch the room. Outgoing ones are just saved and broadcast.
          if (msg.isIncoming()) {
            TalkRoomRow room = RoomStore.getInstance().findTalkRoom(msg.getRoomId());
            if (room != null) {
              room.incrementUnreadMessageCount();
              room.setLastMessagedAt(msg.getCreatedAt());
              room.setUpdatedAt(msg.getUpdatedAt());
              RoomStore.getInstance().saveTalkRoom(room);

              // A notification is shown only for rooms whose alarm flag is set. It is built from
              // the raw push string.
              if (room.isAlarm()) {
                PushIntentService.showNotification(this, message);
              }
            } else {
              // When the room isn't in RoomStore, the sender id is passed to FriendSyncService and
              // no unread count changes.
              FriendSyncService.startFetch(this, msg.getSenderId());
            }
          }

          // Sent for every newly stored message, incoming or not, carrying its room id.
          Intent i = new Intent();
          i.setAction("tw.com.quavazo.android.pi.TalkServices.BCAST_NEW_MESSAGE");
          i.putExtra("room_id", msg.getRoomId());
          LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        } catch (Exception e) {
          AppUtil.reportException(e);
        }
      } else if ("tw.com.quavazo.android.pi.TalkServices.action.ACTION_READ_MESSAGE".equals(action)) {
        final String message_ids = intent.getStringExtra("message_ids");
        try {
          // The array built by sendReadMessages is kept final so the response callback can walk
          // the same ids.
          final JSONArray ar = new JSONArray(message_ids);

          JSONObject json = new JSONObject();
          json.put("message_ids", ar);

          String uri = AppUtil.getApiUrl("/api/talk/message/read");

          ApiRequest2 apiRequest = new ApiRequest2(
              uri,
              json,
              new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                  try {
                    JSONObject j = new JSONObject(response.getString("response"));
                    String result = j.getString("result");
                    if ("success".equals(result)) {
                      ArrayList<TalkMessageRow> showToastMessages = new ArrayList<TalkMessageRow>();
                      // Each id is looked up in the repo before its status is set to "6". If any
                      // lookup returns null, setStatus throws, the catch reports it and none of
                      // the batch is saved.
                      for (int i = 0; i < ar.length(); i++) {
                        JSONObject r = ar.getJSONObject(i);
                        String msg_id = r.getString("message_id");
                        TalkMessageRow m = TalkMessageRepo.getInstance().findById(msg_id);
                        m.setStatus("6");
                        showToastMessages.add(m);
                      }

                      TalkMessageRepo.getInstance().saveAll(showToastMessages);
                    }
                  } catch (Exception e) {
                    AppUtil.reportException(e);
                  }
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  AppUtil.reportException(error);
                }
              }
          );

          AppUtil.getInstance().addToRequestQueue(apiRequest, false);
        } catch (Exception e) {
          AppUtil.reportException(e);
        }
      } else  if ("tw.com.quavazo.android.pi.TalkServices.action.ACTION_UPDATE_MESSAGE".equals(action)) {
        final String message = intent.getStringExtra("message");

        // Unlike the new-message path, there is no duplicate check, unread count or notification
        // here. The parsed row is saved and a read broadcast goes out.
        try {
          JSONObject json = new JSONObject(message);
          JSONObject j = new JSONObject(json.getString("data"));

          TalkMessageRow msg = new TalkMessageRow(j);
          TalkMessageRepo.getInstance().save(msg);

          Intent i = new Intent();
          i.setAction("tw.com.quavazo.android.pi.TalkServices.BCAST_READ_MESSAGE");
          LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        } catch (Exception e) {
          AppUtil.reportException(e);
        }

      } else if ("tw.com.quavazo.android.pi.TalkServices.action.ACTION_SEND_MESSAGE".equals(action)) {
        sendPendingMessages();
      } else if ("tw.com.quavazo.android.pi.TalkServices.action.ACTION_FETCH_MESSAGE".equals(action)) {
        final String room_id = intent.getStringExtra("room_id");
        try {
          final TalkRoomRow room = RoomStore.getInstance().findTalkRoom(room_id);
          // An unknown room ends the work silently, without a request.
          if (room == null) return;

          // start_time is the room's updatedAt to the second, formatted in the device's default
          // time zone.
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

          JSONObject json = new JSONObject();
          json.put("room_id", room.getId());
          json.put("start_time", formatter.format(room.getUpdatedAt()));

          String uri = AppUtil.getApiUrl("/api/talk/message/list");

          ApiRequest2 apiRequest = new ApiRequest2(
              uri,
              json,
              new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                  // The fetched messages are stored off the main thread.
                  new Thread(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        JSONObject j = new JSONObject(response.getString("response"));
                        String result = j.getString("result");
                        if ("success".equals(result)) {
                          JSONArray ar = j.getJSONArray("messages");

                          Date updatedAt = room.getUpdatedAt();
                          ArrayList<TalkMessageRow> showToastMessages = new ArrayList<TalkMessageRow>();
                          for (int i = 0; i < ar.length(); i++) {
                            JSONObject js = ar.getJSONObject(i);

                            // The existing row is looked up before saveAll runs, so it tells
                            // whether this id was already stored.
                            TalkMessageRow m = TalkMessageRepo.getInstance().findById(js.getString("id"));

                            TalkMessageRow msg = new TalkMessageRow(js);
                            // Every message in the reply is saved, including ones already stored.
                            showToastMessages.add(msg);

                            // Only messages new to the repo count. An incoming one with status "5"
                            // adds one unread, and each new one moves updatedAt to its createdAt.
                            // For ids 1 (known), 2 and 3 (new), updatedAt ends at message 3's
                            // createdAt; with no new messages it stays unchanged.
                            if (m == null) {
                              if (msg.isIncoming() && "5".equals(msg.getStatus())) {
                                room.incrementUnreadMessageCount();
                              }

                              updatedAt = msg.getCreatedAt();

                              room.setUpdatedAt(updatedAt);
                            }
                          }

                          TalkMessageRepo.getInstance().saveAll(showToastMessages);

                          // Writes the final updatedAt, then persists the room once for the whole
                          // batch before the broadcast.
                          room.setUpdatedAt(updatedAt);
                          RoomStore.getInstance().saveTalkRoom(room);

                          Intent i = new Intent();
                          i.setAction("tw.com.quavazo.android.pi.TalkServices.BCAST_NEW_MESSAGE");
                          i.putExtra("room_id", room.getId());
                          LocalBroadcastManager.getInstance(TalkService.this).sendBroadcast(i);
                        }
                      } catch (Exception e) {
                        AppUtil.reportException(e);
                      }
                    }
                  }).start();
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  AppUtil.reportException(error);
                }
              }
          );

          AppUtil.getInstance().addToRequestQueue(apiRequest, false);
        } catch (Exception e) {
          AppUtil.reportException(e);
        }
      }
    }
  }

  /**
   * Checks the local list first, then RoomStore. A room loaded from the store is added to the
   * list, so later messages in the same room reuse that object and saveTalkRooms writes it once.
   * Returns null, adding nothing, when neither source has the room.
   */
  private static TalkRoomRow findOrLoadRoom(ArrayList<TalkRoomRow> rooms, String room_id) {
    TalkRoomRow room = null;
    for(TalkRoomRow r : rooms) {
      if (r.getId().equals(room_id)) {
        room = r;
        break;
      }
    }

    if (room == null) {
      room = RoomStore.getInstance().findTalkRoom(room_id);
      if (room != null) {
        rooms.add(room);
      }
    }

    return room;
  }

  private void sendPendingMessages() {
    // Holds both the instance monitor and the static lock. They cover only queuing the requests,
    // because Volley completes them later on its own threads.
    synchronized (this) {
      try {
        synchronized (sLock) {
          // Iterating a CopyOnWriteArrayList walks a snapshot, so changes made by responses during
          // the loop don't affect it.
          final CopyOnWriteArrayList<TalkMessageRow> messages = TalkMessageRepo.getInstance().findAll();
          final ArrayList<TalkRoomRow> rooms = new ArrayList<TalkRoomRow>();

          // One create request is posted for each message that findAll returns.
          for(TalkMessageRow m : messages) {
            final TalkMessageRow message = m;

            JSONObject json = new JSONObject();
            json.put("room_id", message.getRoomId());
            json.put("content", message.getContent());
            json.put("transaction_id", message.getTransactionId());
            // Types of 3 or more also send type and metadata. A non-numeric type makes parseInt
            // throw; the outer catch then skips the remaining messages and saveTalkRooms.
            if (message.getType() != null && Integer.parseInt(message.getType()) >= Integer.parseInt("3")) {
              json.put("type", message.getType());
              json.put("metadata", message.getMetaData());
            }

            {
              // Each room's timestamps are overwritten per message, so the last message of that
              // room in iteration order sets them.
              TalkRoomRow room = findOrLoadRoom(rooms, message.getRoomId());
              if (room != null) {
                room.setLastMessagedAt(message.getCreatedAt());
                room.setUpdatedAt(message.getUpdatedAt());
              }
            }

            ApiRequest2 apiRequest =
                new ApiRequest2(
                    AppUtil.getApiUrl("/api/talk/message/create"),
                    json,
                    new Response.Listener<JSONObject>() {
                      @Override
                      public void onResponse(JSONObject response) {
                        try {
                          JSONObject j = new JSONObject(response.getString("response"));
                          String result = j.getString("result");
                          if ("success".equals(result)) {
                            JSONObject m = j.getJSONObject("message");
                            // On success, the local row is given the server's id, then a send
                            // broadcast tells listeners.
                            TalkMessageRepo.getInstance().updateId(message, m.getString("id"));

                            Intent i = new Intent();
                            i.setAction("tw.com.quavazo.android.pi.TalkServices.BCAST_SEND_MESSAGE");
                            LocalBroadcastManager.getInstance(TalkService.this).sendBroadcast(i);
                          }
                        } catch (Exception e) {
                          AppUtil.reportException(e);
                        }
                      }
                    },
                    new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {
                        AppUtil.reportException(error);
                      }
                    }
                );
            AppUtil.getInstance().addToRequestQueue(apiRequest, false);
          }

          // Runs right after the requests are queued, before any response, and saves each touched
          // room once.
          RoomStore.getInstance().saveTalkRooms(rooms);
        }
      } catch (Exception e) {
        AppUtil.reportException(e);
      }
    }
  }
}
