/*
 * Parses SRT subtitle files either into plain text lines or into timed SRTEntity cues, finds the
 * speaker role of each cue from a prefix, and turns cues into SRTSubtitleEntity items for the
 * dubbing view. processSrtFilemore is the main path: it reads the file line by line, converts both
 * cue times to milliseconds with parseTime, takes the role with processRole and strips it from the
 * text with clipRoleFromLine. processToSubtitleList, filterList and filterSNList then work on the
 * cue list it returns. An IOException is printed, and whatever was collected up to that point is
 * returned.
 */
package com.obnotor.dialectshow.entity;

import com.obnotor.dialectshow.view.DubbingSubtitleView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字幕工具类
 *
 */
public class SRTUtil {
	
	/**
	 * Keeps the text lines in file order, dropping timing lines, cue numbers and blank lines, then
	 * removes the first kept line. A cue's text lines stay separate entries and no role is
	 * stripped.
	 */
	public static List<String> processSrtFile(File file){
		List<String>stringList=new ArrayList<String>();
		try (FileReader fr=new FileReader(file);
			BufferedReader in=new BufferedReader(fr)) {
			// Two-digit hours, minutes and seconds plus three-digit milliseconds, e.g.
			// 00:01:02,500 --> 00:01:04,000; regex2 accepts single-digit fields such as 0:1:2,5
			// --> 0:1:4,0.
			String regex="\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d\\s*-->\\s*\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d";
			String regex2="\\d:\\d:\\d,\\d+\\s*-->\\s*\\d:\\d:\\d,\\d+";
			String line;
			// 跳过时间轴、序号和空行，只保留字幕文本
			while((line=in.readLine())!=null){
				if(Pattern.matches(regex, line)||isNumeric(line)||line.equals(""));
				else if(Pattern.matches(regex2, line)||isNumeric(line)||line.equals(""));
				else if(line!="1"){
					stringList.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(stringList.size()!=0)stringList.remove(0);
		
		return stringList;
	}
	
	/**
	 * Builds one SRTEntity per timing line and gives it the text line that follows; a cue's further
	 * text lines are joined to its content with a space. Text lines before the first timing line
	 * are ignored.
	 */
	public static List<SRTEntity> processSrtFilemore(File file){
		List<SRTEntity>srtList=new ArrayList<SRTEntity>();
		try (FileReader fr=new FileReader(file);
			BufferedReader in=new BufferedReader(fr)) {
			String regex="\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d\\s*-->\\s*\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d";
			String regex2="\\d+:\\d+:\\d+,\\d+\\s*-->\\s*\\d+:\\d+:\\d+,\\d+";
			String line;
			SRTEntity srtEntity=null;
			while((line=in.readLine())!=null){
				
				// Fixed-width form: with all whitespace removed, 00:01:02,500-->00:01:04,000 has
				// the start in characters 0 to 11, the arrow in 12 to 14, and the end from 15 on.
				if(Pattern.matches(regex, line)){
					srtEntity=new SRTEntity();
					line=line.replaceAll("\\s", "");
					String timestart=line.substring(0,12);
					String timeend=line.substring(15,line.length());
					srtEntity.setStarttime(parseTime(timestart));
					srtEntity.setEndtime(parseTime(timeend));
				}else if(Pattern.matches(regex2, line)){
					srtEntity=new SRTEntity();
					String[] temp=line.replaceAll("\\s", "").split("-->");
					String timestart=temp[0];
					String timeend=temp[1];
					srtEntity.setStarttime(parseTime(timestart));
					srtEntity.setEndtime(parseTime(timeend));
				}else if(isNumeric(line));
				else if(line.equals(""));
				else if(srtEntity!=null&&srtList.size()>0&&srtList.get(srtList.size()-1)==srtEntity){
					srtEntity.setContent(srtEntity.getContent()+" "+line);
				}else if(srtEntity!=null){
					String role=processRole(line);
					if(!role.equals("")){
						srtEntity.setRole(role);
					}else if(srtList.size()>0){
						srtEntity.setRole(srtList.get(srtList.size()-1).getRole());
					}else{
						srtEntity.setRole(role);
					}
					srtEntity.setContent(clipRoleFromLine(line,srtEntity.getRole()));
					srtList.add(srtEntity);
				}
			}
			return srtList;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return srtList;
	}
	
	
	
	/**
	 * Marks each cue 2 when it starts a new speaker (the first cue, or a role different from the
	 * previous one) and 1 when the role repeats. isShowAnim is set when the gap before the cue is
	 * at least DubbingSubtitleView.longbreaktime, the gap being measured from 0 for the first cue
	 * and from the previous cue's end otherwise; e.g. cues at 0–1000 and 5000–6000 give a gap of
	 * 4000 for the second.
	 */
	public static List<SRTSubtitleEntity> processToSubtitleList(List<SRTEntity> list){
		List<SRTSubtitleEntity> subtitleEntityList = new ArrayList<SRTSubtitleEntity>();
		
		for(int i=0;i<list.size();i++){
			boolean isShowAnim=false;
			
			if(i==0){
				if(list.get(i).getStarttime()>=DubbingSubtitleView.longbreaktime)isShowAnim=true;
				SRTSubtitleEntity srtSubtitleEntity = new SRTSubtitleEntity(
						2, list.get(i), isShowAnim);
				subtitleEntityList.add(srtSubtitleEntity);
			}else if(i<list.size()){
				int	breaktime=list.get(i).getStarttime()-list.get(i-1).getEndtime();
				if(breaktime>=DubbingSubtitleView.longbreaktime)isShowAnim=true;
				
				if(list.get(i).getRole().equals(list.get(i-1).getRole())){
					subtitleEntityList.add(new SRTSubtitleEntity(
						1, list.get(i), isShowAnim));
				}else{
					subtitleEntityList.add(new SRTSubtitleEntity(
							2, list.get(i), isShowAnim));
				}
			}
		}
		
		return subtitleEntityList;
	}
	
	/**
	 * 处理一行字幕的角色
	 * @param srt
	 * @return
	 */
	public static String processRole(String srt) {
		// Takes the text before the first 》, else before the first ） with （ removed, else before
		// the first ASCII colon, then before a full-width colon; e.g. "Tom》hi" and "（Tom）hi" give
		// Tom, "Tom:hi" gives Tom, and a line with none of these gives "". Only the 》 and bracket
		// results are trimmed.
		String role = "";
		if(srt.contains("》")) {
			role = srt.substring(0, srt.indexOf("》")).replace("》", "").trim();
		}else if(srt.contains("（")&&srt.contains("）")) {
			role = srt.substring(0,srt.indexOf("）")).replace("（", "").replace("）", "").trim();
		}else if(srt.contains(":")) {
			role = srt.substring(0, srt.indexOf(":"));
		}else if(srt.contains("：")) {
			role = srt.substring(0, srt.indexOf("："));
		}
		return role;
	}


	/**
	 * 裁减一行字幕中的角色
	 * @param line
	 * @param role
	 */
	public static String clipRoleFromLine(String line ,String role){
		// Removes one known prefix, (role), role》, role 》, role: or role：, each tried in turn on
		// the already-shortened line, so "Tom 》hi" with role Tom becomes "hi". role must not be
		// null, since String.contains(null) throws.
		if(line.contains(role)){
			if(line.startsWith("（"+role+"）")){
				line=line.substring(("（"+role+"）").length());
			}
			if(line.startsWith(role+"》")){
				line=line.substring((role+"》").length());
			}
			if(line.startsWith(role+" 》")){
				line=line.substring((role+" 》").length());
			}
			if(line.startsWith(role+":")){
				line=line.substring((role+":").length());
			}
			if(line.startsWith(role+"：")){
				line=line.substring((role+"：").length());
			}
		}
		return line;
	}
	
	/**
	 * 是否数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// Scans backwards and fails at the first non-digit; an empty string has no characters, so
		// it counts as numeric.
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}
	
	/**
	 * 转换时间格式
	 * @param time
	 * @return
	 */
	private static int parseTime(String time) {
		// Splits on colons and the comma, so 00:01:02,500 gives four parts: 00, 01, 02 and 500.
		String[] ss = time.split("\\:|\\:|\\,");
		// t_time stays -1 when there are not 2 to 4 parts or a part is unparsable or out of range;
		// the RuntimeException thrown for a bad range is caught right below, so callers get -1 and
		// never an exception.
		int hour, min , sec , mm, t_time = -1 ;
		if (ss.length >= 2) {
			if(ss.length == 2){
				try {
					min = Integer.parseInt(ss[0]);
					sec = Integer.parseInt(ss[1]);
					if (min < 0 || sec < 0 || sec >= 60)
						throw new RuntimeException("数字不合??!");
					t_time = (min * 60 + sec) * 1000;
				} catch (Exception e) {
				}
			}else if(ss.length == 3){
				try {
					hour = Integer.parseInt(ss[0]);
					min = Integer.parseInt(ss[1]);
					sec = Integer.parseInt(ss[2]);
					if (hour < 0 || min < 0 || sec < 0 || sec >= 60)
						throw new RuntimeException("数字不合??!");
					t_time = ((hour * 60 + min) * 60 + sec) * 1000;
				} catch (Exception e) {
				}
			}else if(ss.length == 4){
				try {
					hour = Integer.parseInt(ss[0]);
					min = Integer.parseInt(ss[1]);
					sec = Integer.parseInt(ss[2]);
					// The part is read as a plain integer, so 0:0:1,5 gives 1005 ms, not 1500, and
					// a four-digit part such as 1000 is rejected.
					mm = Integer.parseInt(ss[3]);
					if (hour < 0 || min < 0 || sec < 0 || sec >= 60
							|| mm < 0 || mm > 999)
						throw new RuntimeException("数字不合??!");
					// e.g. 00:01:02,500 gives ((0*60+1)*60+2)*1000+500 = 62500 ms.
					t_time  = ((hour * 60 + min) * 60 + sec) * 1000 + mm;

				} catch (Exception e) {
				}
			}
		} 
		return t_time;
	}
	
	/**
	 * Keeps, in their original order, the cues whose role equals rolename exactly; rolename must
	 * not be null.
	 */
	public static List<SRTEntity> filterList(List<SRTEntity> originalList,String rolename){
		List<SRTEntity>newlist=new ArrayList<SRTEntity>();
		
		for(SRTEntity srtEntity:originalList){
			if(rolename.equals(srtEntity.getRole())){
				newlist.add(srtEntity);
			}
		}
		
		return newlist;
	}
	
	/**
	 * Same as filterList, except simple_name is trimmed first, so " Tom " matches role Tom; the
	 * cue roles are not trimmed.
	 */
	public static List<SRTEntity> filterSNList(List<SRTEntity> originalList,String simple_name){
		List<SRTEntity>newlist=new ArrayList<SRTEntity>();
		for(SRTEntity srtEntity:originalList){
			if(simple_name.trim().equals(srtEntity.getRole())){
				newlist.add(srtEntity);
			}
		}
		return newlist;
	}
	
}
