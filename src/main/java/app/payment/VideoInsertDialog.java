package app.payment;

/**
 * Progress of a video being put into a chat message. The chat screen only keeps and clears a
 * reference to it.
 */
final class VideoInsertDialog {
}
