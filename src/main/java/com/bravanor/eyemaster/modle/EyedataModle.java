/*
 * Holds one eye-examination record inside a wrapper and formats it for display. Most string
 * getters replace a value that Tools.isEmpty reports as empty with "", or with "良好" for the
 * health, eyelid and conjunctival fields, so views can show them directly. The four degree getters
 * (leftDegree, leftDegrees, rightDegree, rightDegrees) return raw values instead. The derived
 * methods getLeftDs, getRightDs, getLeftDe, getRightDe and getFirstDe combine those raw degrees
 * with the axis, main-eye and type fields into prescription text, summary text or a label from a
 * string array resource.
 */
package com.bravanor.eyemaster.modle;

import android.content.Context;

import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.utils.Tools;

/**
 * Wrapper whose only state is one EyeData, held as set.
 */
public class EyedataModle {

	private EyeData data;

	public EyeData getData() {
		return this.data;
	}

	public void setData(EyeData data) {
		this.data = data;
	}

	/**
	 * Every field except isWear is a String, including numeric-looking degrees and axes, so any
	 * arithmetic on them goes through Tools.paserInt.
	 */
	public static class EyeData {
		private String userId,leftDegree, leftCount, leftData, leftType, rightCount, rightData, rightType,leftDegrees;
		private String  rightDegree,rightDegrees, mainEye,eyeType,leftDiopter,rightDiopter,leftDiopters,rightDiopters,leftCurvature,
				rightCurvature,rightAxial,leftAxial;
		private String rightConjunctival,leftConjunctival,leftEyelid,rightEyelid,leftHealth,rightHealth,wearTime,id;
		/**
		 * A plain int, so it reads 0 until setIsWear is called.
		 */
		private int isWear;
		public void setLeftDiopter(String leftDiopter){
			this.leftDiopter=leftDiopter;
		}
		public String getLeftDiopter(){
			return Tools.isEmpty(leftDiopter)?"":leftDiopter;
		}
		public void setLeftConjunctival(String leftConjunctival){
			this.leftConjunctival=leftConjunctival;
		}
		public String getLeftConjunctival(){
			return Tools.isEmpty(leftConjunctival)?"良好":leftConjunctival;
		}

		public void setLeftCurvature(String leftCurvature){
			this.leftCurvature=leftCurvature;
		}
		public String getLeftCurvature(){
			return Tools.isEmpty(leftCurvature)?"":leftCurvature;
		}

		public void setLeftDegrees(String leftDegrees){
			this.leftDegrees=leftDegrees;
		}
		public String getLeftDegrees(){
			// Unlike most getters here, this returns the raw value, possibly null, which getLeftDe
			// and getLeftDs then test themselves.
			return leftDegrees;
		}

		public void setMainEye(String mainEye){
			this.mainEye=mainEye;
		}
		public String getMainEye(){
			return Tools.isEmpty(mainEye)?"":mainEye;
		}
		public void setIsWear(int isWear){
			this.isWear=isWear;
		}
		public int getIsWear(){
			return isWear;
		}
		public void setWearTime(String wearTime){
			this.wearTime=wearTime;
		}
		public String getWearTime(){
			return Tools.isEmpty(wearTime)?"":wearTime;
		}
		public void setEyeType(String eyeType){
			this.eyeType=eyeType;
		}
		public String getEyeType(){
			return Tools.isEmpty(eyeType)?"":eyeType;
		}
		public void setLeftCount(String leftCount) {
			this.leftCount = leftCount;
		}

		public String getLeftCount() { 
			return Tools.isEmpty(leftCount)?"" :leftCount;
		}

		public void setLeftData(String leftData) {
			this.leftData = leftData;
		}

		public String getLeftData() {
			return Tools.isEmpty(leftData)?"" :leftData;
		}

		public void setLeftDegree(String leftDegree) {
			this.leftDegree = leftDegree;
		}

		/**
		 * Returned raw; getLeftDs and getFirstDe call contains on it, so it must be set before
		 * either is used.
		 */
		public String getLeftDegree() {
			return leftDegree;
		}
		public void setLeftEyelid(String leftEyelid){
			this.leftEyelid=leftEyelid;
		}
		public String getLeftEyelid(){
			return Tools.isEmpty(leftEyelid)?"良好":leftEyelid;
		}

		public void setLeftHealth(String leftHealth){
			this.leftHealth=leftHealth;
		}
		public String getLeftHealth(){
			return Tools.isEmpty(leftHealth)?"良好":leftHealth;
		}
		public void setLeftType(String leftType) {
			this.leftType = leftType;
		}

		public String getLeftType() {
			return Tools.isEmpty(leftType)?"" :leftType;
		}

		public void setRightCount(String rightCount) {
			this.rightCount = rightCount;
		}

		public String getRightCount() { 
			return Tools.isEmpty(rightCount)?"" :rightCount;
		}

		public void setRightData(String rightData) {
			this.rightData = rightData;
		}

		public String getRightData() {
			return Tools.isEmpty(rightData)?"" :rightData;
		}

		public void setRightType(String rightType) {
			this.rightType = rightType;
		}

		public String getRightType() {
			return Tools.isEmpty(rightType)?"" : rightType;
		}
		public void setLeftDiopters(String leftDiopters){
			this.leftDiopters=leftDiopters;
		}
		public String getLeftDiopters(){
			return Tools.isEmpty(leftDiopters)?"":leftDiopters;
		}

		public void setRightConjunctival(String rightConjunctival){
			this.rightConjunctival=rightConjunctival;
		}
		public String getRightConjunctival(){
			return Tools.isEmpty(rightConjunctival)?"良好":rightConjunctival;
		}

		public String getRightAxial(){
			return Tools.isEmpty(rightAxial)?"":rightAxial;
		}
		public void setRightAxial(String rightAxial){
			this.rightAxial=rightAxial;
		}

		public String getLeftAxial(){
			return Tools.isEmpty(leftAxial)?"":leftAxial;
		}
		public void setLeftAxial(String leftAxial){
			this.leftAxial=leftAxial;
		}

		public void setRightCurvature(String rightCurvature){
			this.rightCurvature=rightCurvature;
		}
		public String getRightCurvature(){
			return Tools.isEmpty(rightCurvature)?"":rightCurvature;
		}
		public void setRightDegree(String rightDegree) {
			this.rightDegree = rightDegree;
		}

		public String getRightDegree() {
			return rightDegree;
		}

		public void setRightDegrees(String rightDegrees){
			this.rightDegrees=rightDegrees;
		}
		public String getRightDegrees(){
			return rightDegrees;
		}

		public void setRightDiopter(String rightDiopter){
			this.rightDiopter=rightDiopter;
		}
		public String getRightDiopter(){
			return Tools.isEmpty(rightDiopter)?"":rightDiopter;
		}

		public void setRightDiopters(String rightDiopters) {
			this.rightDiopters = rightDiopters;
		}

		public String getRightDiopters() {
			return Tools.isEmpty(rightDiopters)?"" : rightDiopters;
		}

		public void setRightEyelid(String rightEyelid){
			this.rightEyelid=rightEyelid;
		}
		public String getRightEyelid(){
			return Tools.isEmpty(rightEyelid)?"良好":rightEyelid;
		}
		public void setRightHealth(String rightHealth){
			this.rightHealth=rightHealth;
		}
		public String getRightHealth(){
			return Tools.isEmpty(rightHealth)?"良好":rightHealth;
		}
		public void setUserId(String userId){
			this.userId=userId;
		}
		public String getUserId(){
			return Tools.isEmpty(userId)?"":userId;
		}
		public void setId(String id){
			this.id=id;
		}
		public String getId(){
			return Tools.isEmpty(id)?"":id;
		}

		/**
		 * Builds a prescription string: the degree divided by 100 as a negative sphere, the
		 * optional second degree as a positive cylinder, then the axis. If Tools.paserInt reads
		 * 250 and 75 and the axis is "180", the result is "-2.5/DS +0.75/DC x 180"; with
		 * rightDegrees empty it is "-2.5/DS " with a trailing space. rightDegree must be non-null.
		 */
		public String getRightDs(){
			String degree=rightDegree;
			// Any degree containing "+" is shown as 700, which prints as -7.0/DS.
			if(rightDegree.contains("+")){
				degree="700";
			}
			// Dividing by 100.0 forces double arithmetic, so 250 prints as 2.5 rather than 2.
			String rightDs= "-"+ Tools.paserInt(degree)/100.0+"/DS";
			String rightSr=Tools.isEmpty(rightDegrees)?"":"+"+Tools.paserInt(rightDegrees)/100.0+"/DC";
			return Tools.isEmpty(rightAxial)?rightDs+" "+ rightSr:rightDs+" "+ rightSr+" x "+rightAxial;
		}
		/**
		 * Mirrors getRightDs using the left-eye fields; leftDegree must be non-null.
		 */
		public String getLeftDs(){

			String degree=leftDegree;
			if(leftDegree.contains("+")){
				degree="700";
			}
			String leftDs= "-"+ Tools.paserInt(degree)/100.0+"/DS";
			String leftSr=Tools.isEmpty(leftDegrees)?"":"+"+Tools.paserInt(leftDegrees)/100.0+"/DC";
			return Tools.isEmpty(leftAxial)?leftDs+" "+ leftSr:leftDs+" "+ leftSr+" x "+leftAxial;

		}

		/**
		 * Joins the labelled raw degree values; either part is skipped when empty, so the result
		 * can be "" or start with the tab separator.
		 */
		public String getRightDe(){
			String str="";

			if(!Tools.isEmpty(getRightDegree())){
				str+="近视："+getRightDegree();
			}

			if(!Tools.isEmpty(getRightDegrees())){
				str += "\t 散光："+getRightDegrees();
			}

			return str;
		}

		/**
		 * Same layout as getRightDe, for the left eye.
		 */
		public String getLeftDe(){
			String str="";

			if(!Tools.isEmpty(getLeftDegree())){
				str+="近视："+getLeftDegree();
			}

			if(!Tools.isEmpty(getLeftDegrees())){
				str+="\t 散光："+getLeftDegrees();
			}
			return str;
		}
		/**
		 * A non-empty eyeType is returned as is. Otherwise a label from R.array.degree is chosen,
		 * which needs at least four entries. The degree used (see below) is checked for "+", and
		 * it must be non-null.
		 */
		public  String getFirstDe(Context context){

			if(Tools.isEmpty(eyeType)){
				String[]degreeLabels=context.getResources().getStringArray(R.array.degree);
				if((getMainEye().equals("左眼")?getLeftDegree():getRightDegree()).contains("+")){
					return degreeLabels[3];
				}

				// Any main eye other than "左眼", including "", uses the right-eye degree.
				int degree=getMainEye().equals("左眼")?Tools.paserInt(getLeftDegree()):Tools.paserInt(getRightDegree());

				// Boundaries fall to the lower label: 99 gives degreeLabels[0], 300 gives
				// degreeLabels[1], 600 gives degreeLabels[2] and 601 gives degreeLabels[3].
				if(degree<100){
					return degreeLabels[0];
				}else if(degree>=100&&degree<=300){
					return degreeLabels[1];
				}else if(degree>=300&&degree<=600){
					return degreeLabels[2];
				}else if(degree>=600){
					return degreeLabels[3];
				}

			}
			// Reached only with a non-empty eyeType, because the branches above cover every int
			// value and return first.
			return eyeType;
		}
	}
}
