/*
 * Shows the current exam's subjects in a RecyclerView backed by a SubjectAdapter, building the
 * subject list from AppState.currentContent.currentExam when the view is created.
 */
package com.qualera.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamPaper;
import com.qualera.bookmark.ExamSubject;
import com.qualera.gen.AppState;

import java.util.ArrayList;
import java.util.List;

public class SubjectSelectionFragment extends Fragment {


	private void setupRecycler(RecyclerView subjectListView) {
		subjectListView.setLayoutManager(new LinearLayoutManager(getContext()));

		// AppState.currentContent and its currentExam must be set before this view is created.
		ExamPaper exam = AppState.currentContent.currentExam;
		int count = exam.subjectCount;
		List<ExamSubject> subjectList = new ArrayList<>();
		// Only the first subjectCount entries of exam.subjects are listed; with subjectCount 3,
		// indexes 0 to 2 are copied even if the array is longer.
		for (int c =0 ; c < count; c++) {
			subjectList.add(exam.subjects[c]);
		}
		// The activity is passed as the context because SubjectAdapter uses it to build spinner
		// adapters and dialogs.
		SubjectAdapter adapter = new SubjectAdapter(subjectList,getActivity());
		subjectListView.setAdapter(adapter);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout's root is the RecyclerView itself, so it is returned directly as the
		// fragment's view.
		RecyclerView subjectListView = (RecyclerView) inflater.inflate(R.layout.fragment_select_subject, container, false);
		setupRecycler(subjectListView);
		return subjectListView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


}
