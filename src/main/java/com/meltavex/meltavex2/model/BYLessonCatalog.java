package com.meltavex.meltavex2.model;

public class BYLessonCatalog extends BYLesson {
}
