/*
 * Empty class with no fields or methods; each StudyPresenterImpl creates one and holds it.
 */
package com.ximalaya.xmlyeducation.pages.study;

public class StudyRepository {
}
