/*
 * Shows one teaching step: a text, an avatar image and an audio clip loaded from the lesson
 * directory, with a next button that advances the host activity. onCreateView reads the arguments
 * packed by newInstance, builds both file paths and wires the clicks. The audio view toggles
 * playback on the media controller borrowed from the host, and onPause stops that controller. Each
 * click also sends a tracking event tagged with course, unit, lesson and activity ids.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.activity.ActActivity;
import com.liulishuo.block.cms.model.ActTeaching;
import com.liulishuo.block.media.MediaController;
import com.liulishuo.block.uicontrol.widget.RoundImageView;

import java.io.File;

public class ListenFragment extends BaseFragment {

    private ActTeaching teaching;
    private String unitId;
    private String courseId;

    private RoundImageView avatarImage;
    private View audioView;
    private TextView teachingText;

    private ActActivity activity;
    private String audioUrl;

    private MediaController mediaController;

    /**
     * Arguments must be created here, because onCreateView reads the same three keys back and a
     * fragment built any other way has no arguments to read.
     */
    public static ListenFragment newInstance(ActTeaching teaching, String courseId, String unitId) {
        ListenFragment fragment = new ListenFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("actTeaching", teaching);
        bundle.putString("courseId", courseId);
        bundle.putString("unitId", unitId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_listen, container, false);

        setPageInfo("lesson", "lesson2");

        // The host must be an ActActivity or this cast fails; both nextStep and the shared media
        // controller come from it.
        activity = (ActActivity) getActivity();

        mediaController = activity.getActMediaController();
        teaching = (ActTeaching) getArguments().getSerializable("actTeaching");

        unitId = getArguments().getString("unitId");
        courseId = getArguments().getString("courseId");

        avatarImage = (RoundImageView) view.findViewById(R.id.avatar_image);
        teachingText = (TextView) view.findViewById(R.id.teaching_text);
        audioView = view.findViewById(R.id.audio_view);

        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.nextStep();
                trackEvent("click_next", new CourseIdParam(courseId),
                                                   new UnitIdParam(unitId), new LessonIdParam(teaching.getLessonId()),
                                                   new ActivityIdParam(teaching.getActId()));
            }
        });

        teachingText.setText(teaching.getText().toString());

        // Both paths follow lessonDir/lessonId/fileName: for a lesson dir "/lessons", lesson id
        // "L7" and audio "a.mp3", the audio path is "/lessons/L7/a.mp3". audioUrl is kept so that
        // toggleAudio can tell whether the controller is playing this clip.
        String avatarPath = StoragePaths.getInstance().getLessonDir() + File.separatorChar
                + teaching.getLessonId() + File.separatorChar + teaching.getAvatarFileName();
        audioUrl = StoragePaths.getInstance().getLessonDir() + File.separatorChar
                + teaching.getLessonId() + File.separatorChar + teaching.getAudio();

        ImageLoaderHelper.getInstance().displayImage(avatarImage, avatarPath, R.drawable.default_avatar);

        audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAudio();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller belongs to the host, so stopping it here keeps the clip from playing on
        // after this fragment leaves the screen.
        mediaController.stop();
    }

    /**
     * Acts as a play/stop toggle on the shared controller. If this clip is already playing, it
     * stops and returns. If another clip is playing, that clip is stopped and this one starts. If
     * nothing is playing, this clip starts.
     */
    private void toggleAudio() {
        trackEvent("click_play_audio", new CourseIdParam(courseId),
                                           new UnitIdParam(unitId), new LessonIdParam(teaching.getLessonId()),
                                           new ActivityIdParam(teaching.getActId()));

        if (mediaController.isPlaying()) {
            trackEvent("click_stop_audio", new CourseIdParam(courseId),
                                               new UnitIdParam(unitId), new LessonIdParam(teaching.getLessonId()),
                                               new ActivityIdParam(teaching.getActId()));
            mediaController.stop();
            if (mediaController.getUrl().equals(audioUrl)) return;
        }
        // The listener is set again on every start because the controller is shared. It marks the
        // audio view selected only while the status is Started and clears it for every other
        // status.
        mediaController.setListener(new MediaController.ProgressListener() {
            @Override
            public void onStatusChanged(MediaController.PlayStatus status) {
                switch (status) {
                    case Started:
                        audioView.setSelected(true);
                        break;
                    default:
                        audioView.setSelected(false);
                        break;
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });

        mediaController.setData(audioUrl);
        mediaController.start();
    }

}
