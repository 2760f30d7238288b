/*
 * Plain message holders passed through the bridge: commands travel from the controller to the
 * view, and events travel back to the controller.
 */
package com.welretra.radella.ui.post;

public class PostBrowseMessages {

    public static class PostBrowseIndex {
        public int index;
    }

    public static class PostBrowseCommand {

        public int kind;
        public PostBrowseIndex index;
        public String errorMessage;
    }

    public static class PostBrowseEvent {

        public static int TYPE_SELECT = -1000;
        public static int TYPE_POST_ID = -1001;
        private static int idCounter;
        public int serial;
        public int index;

        public PostBrowseEvent() {
            // Each event takes the next counter value, but the factory methods overwrite it with a
            // TYPE_ constant, which is what the controller compares against.
            serial = idCounter++;
        }

        public static PostBrowseEvent select(int index) {
            PostBrowseEvent event = new PostBrowseEvent();
            event.serial = TYPE_SELECT;
            event.index = index;
            return event;
        }

        public static PostBrowseEvent reportPostId(int index) {
            PostBrowseEvent event = new PostBrowseEvent();
            event.serial = TYPE_POST_ID;
            event.index = index;
            return event;
        }
    }
}
