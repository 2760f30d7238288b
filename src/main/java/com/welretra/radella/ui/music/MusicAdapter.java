package com.welretra.radella.ui.music;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.util.AppUrlUtils;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.silkroadpk.meelan.R;

/**
 * Row delegate for MusicInfo items. All rows share one MusicPlayer, and playingMusic holds the one
 * selected track, matched by musicid rather than by instance.
 */
public class MusicAdapter extends MultiTypeAdapter.ItemDelegate<MusicAdapter.MusicViewHolder, MusicInfo> {

    private MusicPlayer player;
    private MusicActionListener listener;
    private boolean showAction;
    private MusicInfo playingMusic;

    @Override
    public boolean canHandle(Object item) {
        return item instanceof MusicInfo;
    }

    @Override
    public MusicViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void bind(MusicInfo data, MusicViewHolder holder, int position) {
        holder.bind(data);
    }

    /**
     * Must run before any playback call, since stopPlayback, pausePlayback and releasePlayer use
     * player without a null check.
     */
    public void init() {
        player = new MusicPlayer();
        player.initPlayer();
    }

    /**
     * Does nothing before init or after release. The progress bar stays visible until the player
     * reports it is prepared. Each call replaces the listener, so only the latest bar is hidden.
     */
    public void playWithProgress(MusicInfo info, ProgressBar pb) {
        if (player == null || player.getMediaPlayer() == null) {
            return;
        }

        pb.setVisibility(View.VISIBLE);
        player.getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pb.setVisibility(View.GONE);
            }
        });
        player.play(info);
    }

    public void stopPlayback() {
        player.stop();
    }

    public void pausePlayback() {
        player.pause();
    }

    public void releasePlayer() {
        player.release();
    }

    public void setShowAction(boolean showAction) {
        this.showAction = showAction;
    }

    public void clearPlaying() {
        playingMusic = null;
    }

    public void setListener(MusicActionListener listener) {
        this.listener = listener;
    }

    public interface MusicActionListener {
        void onPlay(MusicInfo musicInfo);

        void onFavorite(MusicInfo musicInfo);

        void onDetail(MusicInfo musicInfo);

        void onChoose(MusicInfo musicInfo);
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private ImageView playButton;
        private TextView titleView;
        private TextView nameView;
        private TextView durationView;
        private View actionView;
        private ImageView favoriteButton;
        private ImageView detailButton;
        private Button chooseButton;
        private ProgressBar progressBar;

        public MusicViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_bg);
            playButton = itemView.findViewById(R.id.music_play);
            titleView = itemView.findViewById(R.id.music_title);
            nameView = itemView.findViewById(R.id.music_name);
            durationView = itemView.findViewById(R.id.music_duration);
            actionView = itemView.findViewById(R.id.music_action);
            favoriteButton = itemView.findViewById(R.id.music_favorite);
            detailButton = itemView.findViewById(R.id.music_detail);
            chooseButton = itemView.findViewById(R.id.music_choose);
            progressBar = itemView.findViewById(R.id.down_progressbar);
            // showAction is read only here, so changing it affects holders created afterwards, not
            // existing ones.
            if (showAction) {
                actionView.setVisibility(View.GONE);
            }
        }

        public void bind(final MusicInfo info) {
            GlideApp.with(cover.getContext())
                    .load(AppUrlUtils.resolveUrl(info.imageurl))
                    .placeholder(R.mipmap.music_default_icon)
                    .into(cover);
            titleView.setText(info.title);
            nameView.setText(info.description);
            durationView.setText(info.duration);
            // Holders are recycled, so the bar is hidden on every bind and shown again only by
            // playWithProgress.
            progressBar.setVisibility(View.GONE);
            // A row is drawn as playing only if it is the selected track and status is false.
            // Binding it calls play again, which restarts the track from the beginning.
            if (playingMusic != null
                    && playingMusic.musicid == info.musicid
                    && !info.status) {
                chooseButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.mipmap.music_play_1);
                playWithProgress(info, progressBar);
            } else {
                playButton.setImageResource(R.mipmap.music_play_0);
                chooseButton.setVisibility(View.GONE);
            }
            if (info.isfavorite) {
                favoriteButton.setImageResource(R.mipmap.favorites_gray1);
            } else {
                favoriteButton.setImageResource(R.mipmap.favorites_gray0);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with status true ignore taps and are never drawn as playing.
                    if (info.status) {
                        return;
                    }
                    // Without a listener a tap changes nothing, not even the selection.
                    if (listener != null) {
                        // Tapping the selected track clears the selection; tapping any other track
                        // selects it. The listener hears both cases through onPlay.
                        if (playingMusic != null && playingMusic.musicid == info.musicid) {
                            playingMusic = null;
                        } else {
                            playingMusic = info;
                        }
                        listener.onPlay(info);
                        // This handler only stops playback. Starting a newly selected track
                        // happens in bind, when the row is bound with it selected.
                        if (playingMusic == null) {
                            playButton.setImageResource(R.mipmap.music_play_0);
                            stopPlayback();
                        } else {
                            playButton.setImageResource(R.mipmap.music_play_1);
                        }
                    }
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the row handler so the play icon follows the same status check
                    // and toggle.
                    itemView.callOnClick();
                }
            });

            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFavorite(info);
                    }
                }
            });

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDetail(info);
                    }
                }
            });
            chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Playback is stopped before the chosen track is handed to the listener.
                        stopPlayback();
                        listener.onChoose(info);
                    }
                }
            });
        }
    }
}
