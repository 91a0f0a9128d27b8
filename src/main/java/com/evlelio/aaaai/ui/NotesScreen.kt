/*
 * Shows and edits the user's notes. NotesScreen loads the notes once, filters them to the day
 * picked in WeekStrip, and covers the list with NoteDetail while a note is selected and showDetail
 * is true. The quick-note row and VoiceNoteRecorder take turns at the bottom: the microphone
 * button swaps the field for the recorder, which returns to the field through onClose. All state
 * lives in NotesScreen's MutableStates; small action classes and top-level setters and getters
 * only read or write those states. Days are compared as LocalDates in the device's default time
 * zone.
 */
package com.evlelio.aaaai.ui

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.speech.SpeechRecognizer
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.api.Note
import java.io.File
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * The notes screen, opened from the main screen's menu: a week strip whose selected day filters
 * the notes, a quick-note field, the voice recorder, and a note's detail over the list.
 */
@Composable
fun NotesScreen(viewModel: MainViewModel, onBack: () -> Unit) {
    // uiLang is kept as a State, because several title, icon and content helpers take the State
    // itself rather than its value.
    val uiLang = viewModel.uiLang.collectAsState()
    val notes by viewModel.notes.collectAsState()
    val selectedNote = remember { mutableStateOf<Note?>(null) }
    val showDetail = remember { mutableStateOf(false) }
    val showRecording = remember { mutableStateOf(false) }
    val newNoteText = remember { mutableStateOf("") }
    // The selected day starts as the current moment. It is only ever compared as a local day, so
    // the time of day doesn't matter.
    val selectedDay = remember { mutableStateOf(Date()) }
    // A week offset of 0 is the current week, and each step is seven days.
    val weekOffset = remember { mutableStateOf(0) }
    // Notes are loaded once, when the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadNotes() }
    // NoteDetail registers its own BackHandler later in composition. While the detail is shown,
    // its handler takes Back first, so Back closes the note before it leaves this screen.
    BackHandler(onBack = onBack)
    val day = selectedDay.value.toLocalDate()

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
            // The slot classes are called inside lambdas: a class can't be passed as a composable lambda itself.
            TopAppBar(
                title = { NotesScreenTitleText(uiLang)() },
                navigationIcon = { NotesScreenBackButton(onBack)() },
                actions = { NotesScreenActions(viewModel)(this) }
            )
            WeekStrip(weekOffset, selectedDay, readUiLang(uiLang))
            LazyColumn(
                Modifier.weight(1f),
                content = NotesScreenLazyColumnContent(notes.filter { it.day() == day }, uiLang, selectedNote, showDetail, viewModel)
            )
            // While recording, the recorder replaces the quick-note row. Closing it flips the flag
            // back and brings the row back.
            if (showRecording.value) {
                VoiceNoteRecorder(viewModel, readUiLang(uiLang)) { setShowRecording(showRecording, false) }
            } else {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        readNewNoteText(newNoteText), NotesScreenNewNoteTextChange(newNoteText), Modifier.weight(1f),
                        label = { Text(t(uiLang.value, "Quick note", "Быстрая заметка")) }
                    )
                    IconButton(onClick = ShowRecordingOnClick(showRecording)) { VoiceNoteIcon(uiLang)() }
                    // NotesScreenCreateNote is given the view model and the text state it creates
                    // the note from.
                    IconButton(onClick = NotesScreenCreateNote(viewModel, newNoteText)) {
                        Icon(Icons.Default.Add, t(uiLang.value, "Add note", "Добавить заметку"), tint = BrandPalette.paper)
                    }
                }
            }
        }
        val note = selectedNote.value
        // The detail needs both the flag and a note. It covers the whole column because it is
        // drawn after the column in the same box.
        if (showDetail.value && note != null) NoteDetail(note, viewModel, readUiLang(uiLang), showDetail)
    }
}

/** The seven days of the week [weekOffset] weeks from this one, Monday first; a tap selects a day. */
@Composable
private fun WeekStrip(weekOffset: MutableState<Int>, selectedDay: MutableState<Date>, uiLang: String) {
    // with(DayOfWeek.MONDAY) moves to the Monday of the current Monday-to-Sunday week, so on a
    // Sunday it goes back six days. Then weekOffset whole weeks are added. For example, offset -1
    // on Wednesday the 10th gives Monday the 1st.
    val monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weekOffset.value.toLong())
    val selected = selectedDay.value.toLocalDate()
    val setWeek = WeekOffsetSetter(weekOffset)
    val setDay = SelectedDaySetter(selectedDay)
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { setWeek(weekOffset.value - 1) }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, t(uiLang, "Previous week", "Прошлая неделя"), tint = BrandPalette.paper)
        }
        // The label is the month and year of the week's Monday, so a week spanning two months
        // shows the earlier month. uiLang is used directly as the locale's language code.
        Text(
            monday.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale(uiLang))),
            Modifier.weight(1f), color = BrandPalette.textSecondary, style = MaterialTheme.typography.labelLarge
        )
        TextButton(onClick = ResetWeekAndDay(weekOffset, selectedDay)) { Text(t(uiLang, "Today", "Сегодня")) }
        IconButton(onClick = { setWeek(weekOffset.value + 1) }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, t(uiLang, "Next week", "Следующая неделя"), tint = BrandPalette.paper)
        }
    }
    // Shows the seven days from that Monday. The highlight compares LocalDates, so a selected Date
    // at any time of a day matches that day. A tap stores the start of the tapped day in the
    // default zone.
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        (0L..6L).map(monday::plusDays).forEach { date ->
            Column(
                Modifier
                    .weight(1f)
                    .background(if (date == selected) BrandPalette.surfaceRaised else Color.Transparent, BrandPalette.smallShape)
                    .clickable { setDay(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant())) }
                    .padding(vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(date.format(DateTimeFormatter.ofPattern("EEE", Locale(uiLang))), color = BrandPalette.textSecondary, style = MaterialTheme.typography.labelSmall)
                Text(date.dayOfMonth.toString(), color = BrandPalette.paper, style = MaterialTheme.typography.titleSmall)
            }
        }
    }
}

/** One note in the list: its title and the start of its text, a pin when pinned, a microphone when it has audio. */
@Composable
internal fun NoteCard(note: Note, uiLang: String, onClick: () -> Unit, onDelete: () -> Unit) {
    // Padding before the background and the click area leaves a 16 by 4 dp margin around the card.
    // The padding after the click area insets the content 14 dp from the card's start.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .background(BrandPalette.surfaceRaised, BrandPalette.cardShape)
            .clickable(onClick = onClick)
            .padding(start = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f).padding(vertical = 12.dp)) {
            // The title and the content are each skipped when blank. A note with both blank shows
            // only its icons and the delete button.
            if (note.title.isNotBlank()) Text(note.title, color = BrandPalette.paper, style = MaterialTheme.typography.titleSmall, maxLines = 1)
            if (note.content.isNotBlank()) {
                Text(note.content, color = BrandPalette.textSecondary, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        if (note.isPinned) Icon(Icons.Default.PushPin, t(uiLang, "Pinned", "Закреплена"), tint = BrandPalette.accent)
        if (note.hasAudio) Icon(Icons.Default.Mic, t(uiLang, "Has audio", "Есть запись"), tint = BrandPalette.textSecondary)
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, t(uiLang, "Delete", "Удалить"), tint = BrandPalette.textSecondary) }
    }
}

/** A note opened from the list: its title and text to edit, a pin, its audio, save and delete. */
@Composable
private fun NoteDetail(note: Note, viewModel: MainViewModel, uiLang: String, showDetail: MutableState<Boolean>) {
    // These edit states are keyed by note.id. Opening another note resets the title, text and pin,
    // while recomposing the same note keeps the edits in progress.
    val editTitle = remember(note.id) { mutableStateOf(note.title) }
    val editContent = remember(note.id) { mutableStateOf(note.content) }
    val pinned = remember(note.id) { mutableStateOf(note.isPinned) }
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    // The player is released when the detail leaves composition or the note id changes, so audio
    // does not keep playing after the note is closed.
    DisposableEffect(note.id) { onDispose { player.value?.release() } }
    val close = { setShowDetail(showDetail, false) }
    BackHandler(onBack = close)
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding().imePadding().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = close) { Icon(Icons.AutoMirrored.Filled.ArrowBack, t(uiLang, "Close note", "Закрыть заметку"), tint = BrandPalette.paper) }
            Text(note.displayDate, Modifier.weight(1f), color = BrandPalette.textSecondary)
            if (note.hasAudio) {
                IconButton(onClick = {
                    viewModel.fetchNoteAudio(note.id) { file ->
                        player.value?.release()
                        // Any previous player is released first, so only one plays at a time. If
                        // the file is null, or setting up, prepare() or start() throws, the player
                        // becomes null and nothing plays.
                        player.value = file?.let { runCatching { MediaPlayer().apply { setDataSource(it.absolutePath); prepare(); start() } }.getOrNull() }
                    }
                }) { Icon(Icons.Default.PlayArrow, t(uiLang, "Play", "Слушать"), tint = BrandPalette.paper) }
            }
            // The pin changes only locally here. It is saved together with the title and text when
            // Save is pressed.
            IconToggleButton(checked = pinned.value, onCheckedChange = { pinned.value = it }) {
                Icon(Icons.Default.PushPin, t(uiLang, "Pin", "Закрепить"), tint = if (pinned.value) BrandPalette.paper else BrandPalette.textTertiary)
            }
        }
        OutlinedTextField(editTitle.value, { editTitle.value = it }, Modifier.fillMaxWidth(), label = { NoteTitleLabel(uiLang)() }, singleLine = true)
        OutlinedTextField(editContent.value, EditContentSetter(editContent), Modifier.fillMaxWidth().weight(1f), label = { NoteContentLabel(uiLang)() })
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The delete action runs and the detail closes straight away, without waiting for any
            // result.
            TextButton(onClick = { NoteDeleteAction(viewModel, note)(); close() }) { NoteDeleteButtonContent(uiLang)(this) }
            Spacer(Modifier.weight(1f))
            // updateNote is given close as its callback, so the detail stays open until the view
            // model calls it.
            Button(onClick = { viewModel.updateNote(note.id, editTitle.value, editContent.value, pinned.value, close) }) {
                Text(t(uiLang, "Save", "Сохранить"))
            }
        }
    }
}

/** Records a voice note with its live transcript; the microphone button starts and stops (and saves). */
@Composable
private fun VoiceNoteRecorder(viewModel: MainViewModel, uiLang: String, onClose: () -> Unit) {
    val context = LocalContext.current
    val isRecording = remember { mutableStateOf(false) }
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val speechRecognizer = remember { mutableStateOf<SpeechRecognizer?>(null) }
    val audioFile = remember { mutableStateOf<File?>(null) }
    val transcript = remember { mutableStateOf("") }
    val isSaving = remember { mutableStateOf(false) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Cleanup of the recorder and the speech recognizer is handed to VoiceNoteDisposable. That
    // cleanup runs when the recorder leaves composition.
    DisposableEffect(Unit) { VoiceNoteDisposable(recorder, speechRecognizer) }
    // onSave ignores the note it receives and just closes the recorder.
    val onSave: (Note?) -> Unit = { onClose() }
    Column(Modifier.fillMaxWidth().background(BrandPalette.surfaceRaised).padding(12.dp)) {
        // The live transcript is shown once there is any. Until then, the text depends on whether
        // recording is running.
        Text(
            transcript.value.ifEmpty {
                if (isRecording.value) t(uiLang, "Listening…", "Слушаю…") else t(uiLang, "Tap the microphone to record", "Нажмите на микрофон, чтобы записать")
            },
            color = BrandPalette.paper
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // One button both starts and stops. VoiceNoteToggleAction gets every piece of recorder
            // state, along with the permission launcher and the context.
            IconButton(
                onClick = VoiceNoteToggleAction(
                    isRecording, viewModel, onClose, transcript, recorder, speechRecognizer, audioFile, isSaving, onSave, context, permissionLauncher, uiLang
                )
            ) {
                if (isRecording.value) Icon(Icons.Default.Stop, t(uiLang, "Stop and save", "Остановить и сохранить"), tint = BrandPalette.danger)
                else Icon(Icons.Default.Mic, t(uiLang, "Record", "Записать"), tint = BrandPalette.paper)
            }
            Spacer(Modifier.weight(1f))
            // Cancel and Save get the same recorder, recognizer and file states as the toggle.
            // Save stays disabled while isSaving is true.
            TextButton(onClick = VoiceNoteCancelAction(onClose, isRecording, recorder, speechRecognizer, audioFile)) { Text(t(uiLang, "Cancel", "Отмена")) }
            TextButton(
                onClick = VoiceNoteSaveAction(viewModel, onClose, transcript, isRecording, recorder, speechRecognizer, audioFile, isSaving, onSave),
                enabled = !isSaving.value
            ) { Text(t(uiLang, "Save", "Сохранить")) }
        }
    }
}

/**
 * Icon slots used by the notes screen's other composables.
 */
internal val notesRefreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Refresh") }
internal val notesBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }

/** The local day a note was written, from its created_at (an ISO instant, or a date-time without a zone). */
private fun Note.day(): LocalDate? = createdAt?.let {
    // An instant with a Z or an offset is converted to the device's zone, so an evening UTC time
    // can land on the next local day. Otherwise the first ten characters are parsed as an ISO
    // date. Anything else gives null.
    runCatching { Instant.parse(it).atZone(ZoneId.systemDefault()).toLocalDate() }.getOrElse { _ -> runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
}

/**
 * Converts using the device's default zone, the same zone used by day() and by the week strip's
 * taps.
 */
private fun Date.toLocalDate(): LocalDate = toInstant().atZone(ZoneId.systemDefault()).toLocalDate()

/**
 * Any language other than "ru", including an empty one, gets the English text.
 */
internal fun t(lang: String, en: String, ru: String) = if (lang == "ru") ru else en
/**
 * Reads the State's current value, so a caller in composition recomposes when the language
 * changes.
 */
internal fun translate(uiLang: State<String>, en: String, ru: String) = t(uiLang.value, en, ru)
internal fun readUiLang(uiLang: State<String>) = uiLang.value

/**
 * One-line setters and getters over the screen's MutableStates. Each one only reads or writes
 * value, with no checks or side effects.
 */
internal fun setSelectedNote(state: MutableState<Note?>, note: Note) { state.value = note }
internal fun setShowDetail(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setEditContent(state: MutableState<String>, content: String) { state.value = content }
internal fun setSelectedDay(state: MutableState<Date>, day: Date) { state.value = day }
internal fun setWeekOffset(state: MutableState<Int>, offset: Int) { state.value = offset }
internal fun setShowRecording(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun readNewNoteText(state: MutableState<String>) = state.value
internal fun writeNewNoteText(state: MutableState<String>, text: String) { state.value = text }
internal fun readIsRecording(state: MutableState<Boolean>) = state.value
internal fun writeIsRecording(state: MutableState<Boolean>, recording: Boolean) { state.value = recording }
internal fun readRecorder(state: MutableState<MediaRecorder?>) = state.value
internal fun writeRecorder(state: MutableState<MediaRecorder?>, recorder: MediaRecorder?) { state.value = recorder }
internal fun readSpeechRecognizer(state: MutableState<SpeechRecognizer?>) = state.value
internal fun writeSpeechRecognizer(state: MutableState<SpeechRecognizer?>, recognizer: SpeechRecognizer?) { state.value = recognizer }
internal fun readAudioFile(state: MutableState<File?>) = state.value
