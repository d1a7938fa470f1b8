/*
 * Holds question-and-answer cards parsed from newline-separated text and steps through them in a
 * circular order. The card order is shuffled once at construction, and previous, next and current
 * all read the shared index.
 */
package com.qualera.bookmark;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CardDeck {
	
	List<String> questions = new ArrayList<String>();
	List<String> answers = new ArrayList<String>();
	int index = 0;
	int size = 0;
	
	public CardDeck(String qandas)
	{
		// lines alternate between a question and its answer; questions are taken in shuffled order
		String[] lines = qandas.split("\n");
		int len = lines.length;		
		List<Integer> qpos = SpeechTimeUtils.toIntegerList(CommonUtils.createRangeWithStep(0, len - 2, 2));
		qpos = CommonUtils.shuffleList(qpos,0);
	    // size is len / 2, so an odd line count leaves a line out: 5 lines build only 2 cards.
	    size = len / 2;
		
	    for (int i = 0; i < size; i++) {
			int j = qpos.get(i);
	    	questions.add(lines[j]);
	    	answers.add(lines[j + 1]);			
		}	    
	}
	
	public String[] previous()
	{	
		// Wraps backwards: with 3 cards, index 0 moves to 2, while next() moves index 2 to 0.
		index = index > 0 ?
				index - 1 : 
				size - 1;
		return current();
	}
	
	public String[] next()
	{
		index = (index + 1) % size;
		return current();
	}
		
	public String[] current()
	{
		return new String[] {
				questions.get(index), 
				answers.get(index)
				};
	}
	
	public void clear()
	{
		questions = null;
		answers = null;
	}
	
}
