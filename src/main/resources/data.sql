-- The SF-424 (R&R) revision types (ids 1 to 5) and submission types (ids 1 to 3).
INSERT INTO revision_type (code, description, active) VALUES
    ('A', 'Increase Award', TRUE),
    ('B', 'Decrease Award', TRUE),
    ('C', 'Increase Duration', TRUE),
    ('D', 'Decrease Duration', TRUE),
    ('E', 'Other', TRUE);

INSERT INTO submission_type (code, description, active) VALUES
    ('PREAPPLICATION', 'Preapplication', TRUE),
    ('APPLICATION', 'Application', TRUE),
    ('CHANGED_CORRECTED', 'Changed/Corrected Application', TRUE);
