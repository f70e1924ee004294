package com.vallenia.project.test;

/**
 * One entry of the home page's "copys_list" (the week's works). The entries carry the same keys as
 * the week's paintings in "painting_list" (id, title, thumb, examine, ...), so the holder of
 * WeekBookBean is reused as is.
 */
public class WeekWorksBean extends WeekBookBean {
}
